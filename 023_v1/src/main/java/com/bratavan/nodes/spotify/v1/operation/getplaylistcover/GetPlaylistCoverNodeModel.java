/*
 * Performs one HTTP GET for a playlist's cover images and turns the response into a table.
 * configure validates the settings and predicts the output spec from the selected response mapper
 * without any network call. execute reads the base URL and interceptors from the input config spec
 * and fills the playlist id into the request path. It then sends the request synchronously,
 * rejects unsuccessful statuses, and maps the response body to a table. Settings reach the model
 * through loadValidatedSettingsFrom, and the config input is passed through as the second output.
 */
package com.bratavan.nodes.spotify.v1.operation.getplaylistcover;

import com.bratavan.nodes.spotify.v1.Utils;
import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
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
 * This is the model implementation of GetPlaylistCover.
 * Get the cover image associated with a playlist.
 *
 * @see GetPlaylistCoverNodeDialog
 */
class GetPlaylistCoverNodeModel
        extends
            NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetPlaylistCoverNodeModel.class);

    private final GetPlaylistCoverNodeSettings nodeSettings;


    protected GetPlaylistCoverNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        this.nodeSettings = new GetPlaylistCoverNodeSettings();
    }


    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // With no input port, the default config spec supplies the server URL and the
        // interceptors.
        ConfigPortObjectSpec configPortObjectSpec =
                getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : ((ConfigPortObjectSpec) inObjects[0].getSpec());

        String serverUrl = configPortObjectSpec.getUrl();
        // The placeholder is replaced with the URL-encoded playlist id; for example, id abc gives
        // /playlists/abc/images, which is then appended to the server URL.
        String path = "/playlists/{playlist_id}/images";
        // replace path parameters
        path = path.replace("{playlist_id}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.playlistId())));

        // The base URL and the path are joined by plain string concatenation before parsing.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();

        // A GET request must have a null body; OkHttp's method() rejects a body for GET.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // The config's interceptors are added before the logging interceptor. Because logging is a
        // network interceptor, it sees any headers they add, which is why Authorization is
        // redacted.
        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level writes full request and response bodies to the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the whole response arrives; execute does not run asynchronously.
        Response response = call.execute();

        // A non-2xx status fails the node; for example, a 404 with body {"error":1} becomes
        // "Encountered HTTP status 404: {"error":1}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen in the settings reads the response body, and the accept type is passed
        // along with it.
        BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }
        return new PortObject[]{responseTable, inObjects[0]};
    }


    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation message is replaced by a single generic prompt to configure the node.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec comes only from the mapper and the response type, so configure needs no
        // request.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        // Output specs mirror execute: the table spec first, then the input config spec passed
        // through.
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }



    /**
     * The model keeps no state besides its settings, so there is nothing to persist here.
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }


    /**
     * This single value is used both as the accept header and as the type passed to the mapper.
     */
    private String getResponseType() {
        return "application/json";
    }
}
