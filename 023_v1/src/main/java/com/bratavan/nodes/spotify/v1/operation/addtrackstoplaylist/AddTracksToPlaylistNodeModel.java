/*
 * Runs the node by sending one POST request to the playlist tracks endpoint and turning the reply
 * into a table. execute takes the base URL and client interceptors from the input config spec,
 * fills the playlist id into the path and adds the optional query parameters. It then posts the
 * JSON body and hands a successful response to the chosen response mapper. configure validates the
 * same settings and asks that mapper for the output spec before execution.
 */
package com.bratavan.nodes.spotify.v1.operation.addtrackstoplaylist;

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

/**
 * This is the model implementation of Add Tracks To Playlist.
 */
class AddTracksToPlaylistNodeModel extends NodeModel {
    /** The logger instance. */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(AddTracksToPlaylistNodeModel.class);
    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute.
     */
    private final AddTracksToPlaylistNodeSettings nodeSettings = new AddTracksToPlaylistNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected AddTracksToPlaylistNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // With no input port a default spec is used. Otherwise the first input's spec supplies the
        // server URL and the interceptors.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
            : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();
        //path
        String path = "/playlists/{playlist_id}/tracks";
        // String.valueOf would turn a null id into the text null, but configure has already
        // rejected a null or empty id.
        path = path.replace("{playlist_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.playlistId())));
        HttpUrl url = HttpUrl.parse(serverUrl + path);
        // query parameters
        HttpUrl.Builder urlBuilder = url.newBuilder();
        // Each query parameter is added only when its checkbox is ticked. For example, an enabled
        // position of 3 appends ?position=3, and uris is sent as a single parameter holding the
        // whole typed string.
        if (nodeSettings.positionEnabled()) {
            urlBuilder.addQueryParameter("position", String.valueOf(nodeSettings.position()));
        }
        if (nodeSettings.urisEnabled()) {
            urlBuilder.addQueryParameter("uris", String.valueOf(nodeSettings.uris()));
        }
        url = urlBuilder.build();
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The body text is posted as application/json. configure has already checked it against
        // the JSON schema.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec are added first, then the logging one as a network
        // interceptor. The logging interceptor writes full request and response bodies to the
        // debug log, with the Authorization header value hidden.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any non-2xx status fails the node with an IOException. For a 404 with a body, the
        // message reads Encountered HTTP status 404, a colon, then the body text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        final BufferedDataTable responseTable =
            nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            // The input config object is passed through unchanged as the second output so later
            // nodes can reuse it.
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Any validation failure is replaced by one generic message asking the user to
            // configure the node, so the specific reason is not shown here.
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        // The output spec comes from the same mapper that execute uses, so the columns agree.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * No checks happen here. Settings are validated only in configure and by the dialog before
     * saving.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "application/json";
    }
}
