/*
 * Sends a GET to the followers/contains path for the configured playlist and turns the response
 * into a table. The server URL and the request interceptors come from the incoming config port,
 * and the ids query parameter is added only when enabled. configure validates the settings and
 * announces the output specs before execution, using the same mapper and response type as execute.
 * Settings reach the model only through loadValidatedSettingsFrom. The input config object is
 * returned unchanged as the second output.
 */
package com.bratavan.nodes.spotify.v1.operation.checkifuserfollowsplaylist;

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

class CheckIfUserFollowsPlaylistNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CheckIfUserFollowsPlaylistNodeModel.class);

    private final CheckIfUserFollowsPlaylistNodeSettings nodeSettings = new CheckIfUserFollowsPlaylistNodeSettings();

    protected CheckIfUserFollowsPlaylistNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the URL and interceptors come from ConfigPortObjectSpec.DEFAULT.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/playlists/{playlist_id}/followers/contains";
        // The id is passed through Utils.encodeUrlPathComponent before substitution;
        // String.valueOf would give the text "null" for a null id, but configure rejects a null or
        // empty id first.
        path = path.replace("{playlist_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.playlistId())));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (nodeSettings.idsEnabled()) {
            // Added only when the checkbox is on; the value goes out as typed, with OkHttp
            // percent-encoding it as a query component.
            urlBuilder.addQueryParameter("ids", String.valueOf(nodeSettings.ids()));
        }
        final HttpUrl url = urlBuilder.build();
        // GET carries no body, and OkHttp's Request.Builder.method rejects a non-null body for
        // GET.
        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        configPortObjectSpec.addInterceptors(clientBuilder);
        // send all requests to the debug log
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage ->
                LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the log
        loggingInterceptor.redactHeader("Authorization");
        // OkHttp runs network interceptors after application interceptors, so the log shows the
        // request as sent, including headers added earlier, with Authorization masked.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The same type is passed to the mapper and used in configure, so the announced columns
        // match the produced table.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any non-2xx status fails the node; a non-empty body is appended, e.g. "Encountered HTTP
        // status 404: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper is resolved from the stored identifier; getResponseMapper throws if no mapper
        // matches.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
                getResponseType());
        // Output length follows the input port count, matching the specs from configure.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Replaces the specific field message with a generic prompt, so the user sees that the
            // node needs configuring rather than which field failed.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // intentionally left blank
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // intentionally left blank
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings; field checks happen in configure through validateSettings.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // intentionally left blank
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // intentionally left blank
    }

    private String getResponseType() {
        return "application/json";
    }
}
