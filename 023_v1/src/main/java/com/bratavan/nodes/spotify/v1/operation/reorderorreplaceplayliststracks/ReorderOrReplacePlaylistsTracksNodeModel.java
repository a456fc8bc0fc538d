/*
 * Sends a PUT to the playlist's tracks path on the server URL taken from the incoming config port
 * spec, and turns the response into a table. configure validates the settings and gets the output
 * table spec from the chosen mapper without any network call. execute builds the URL and client,
 * sends the request, fails on a non-success status, and passes the response to the same mapper.
 * Settings reach the shared nodeSettings through loadValidatedSettingsFrom before configure or
 * execute reads them.
 */
package com.bratavan.nodes.spotify.v1.operation.reorderorreplaceplayliststracks;

import com.bratavan.nodes.spotify.v1.Utils;
import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

class ReorderOrReplacePlaylistsTracksNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ReorderOrReplacePlaylistsTracksNodeModel.class);

    private final ReorderOrReplacePlaylistsTracksNodeSettings nodeSettings = new ReorderOrReplacePlaylistsTracksNodeSettings();

    protected ReorderOrReplacePlaylistsTracksNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With one declared in-port, the spec is taken from the incoming config object; DEFAULT
        // applies only to a node with no in-ports.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/playlists/{playlist_id}/tracks";
        // The id goes through Utils.encodeUrlPathComponent before it replaces the placeholder.
        // Validation has already rejected a null id, so String.valueOf never yields "null" here.
        path = path.replace("{playlist_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.playlistId())));

        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (nodeSettings.urisEnabled()) {
            // addQueryParameter encodes the value. When the checkbox is off, the parameter is left
            // out even if text was entered.
            urlBuilder.addQueryParameter("uris", String.valueOf(nodeSettings.uris()));
        }

        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The body is sent as entered, typed application/json; configure has already checked it
        // against the schema.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec go on first. The logging interceptor is then added as
        // a network interceptor, so it sees the final outgoing headers and masks the Authorization
        // value.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // At BODY level, full request and response bodies are written to the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("PUT", requestBody);
        // The Accept header and the mapper both use getResponseType, so the server's reply matches
        // what the mapper parses.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // The call blocks until the response arrives; network failures surface as IOException and
        // fail the node.
        Response response = call.execute();
        // Any status outside 200 to 299 fails the node. A 403 with body {"e":1} gives "Encountered
        // HTTP status 403: {"e":1}", and an empty body leaves only the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }
        return new PortObject[]{responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to do here
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to do here
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // nothing to do here
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to do here
    }

    /**
     * A single media type serves as the Accept header, the mapper's spec input and the mapper's
     * parse input.
     */
    private String getResponseType() {
        return "application/json";
    }
}
