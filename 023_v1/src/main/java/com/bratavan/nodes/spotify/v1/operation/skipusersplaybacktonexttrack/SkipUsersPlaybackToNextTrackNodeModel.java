/*
 * Runs the skip-to-next-track request when the node executes. It takes the server URL and HTTP
 * interceptors from the incoming configuration spec, sends an empty-bodied POST to /me/player/next
 * with an optional device_id query parameter, and turns the response into a table through the
 * mapper chosen in the settings. Failed HTTP statuses become IOExceptions. configure and execute
 * use the same mapper and response type, so the promised output spec matches the produced table,
 * and both pass the input configuration through as a second output when an input port exists.
 */
package com.bratavan.nodes.spotify.v1.operation.skipusersplaybacktonexttrack;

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
 * <code>NodeModel</code> for the "Skip Users Playback To Next Track" Node.
 */
class SkipUsersPlaybackToNextTrackNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SkipUsersPlaybackToNextTrackNodeModel.class);

    /**
     * Filled only through loadValidatedSettingsFrom; read during configure and execute.
     */
    private final SkipUsersPlaybackToNextTrackNodeSettings nodeSettings = new SkipUsersPlaybackToNextTrackNodeSettings();

    protected SkipUsersPlaybackToNextTrackNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, a default configuration supplies the URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/me/player/next";
        // The path is appended as plain text, so a base URL ending in /v1 yields a URL ending in
        // /v1/me/player/next.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // The parameter is added only when its checkbox was ticked; otherwise it is omitted
        // entirely.
        if (nodeSettings.deviceIdEnabled()) {
            urlBuilder.addQueryParameter("device_id", String.valueOf(nodeSettings.deviceId()));
        }

        final HttpUrl url = urlBuilder.build();
        // OkHttp rejects a POST without a body, so an empty body with no media type is sent.
        final RequestBody requestBody = RequestBody.create(new byte[0], null);

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Configuration interceptors go in first; the logging one is added as a network
        // interceptor, so it records the request as it goes over the wire.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level logs headers and bodies, all routed to the node logger at debug level.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep access tokens out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Synchronous call: blocks the executing thread until the response arrives, and network
        // errors propagate as IOException.
        final Response response = call.execute();

        // Any status outside 200–299 fails the node; for example a 404 with body text B gives the
        // message Encountered HTTP status 404: B, and an empty body leaves just the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Only a successful response reaches the mapper.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Output array length follows the port count: the table alone, or the table plus the
        // unchanged input configuration object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        try {
            // Any validation message is replaced by a generic one asking the user to configure the
            // node.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * No internal state is kept, so nothing is loaded or saved here.
     */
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
     * Accepts any settings; missing keys fall back to defaults in loadSettingsFrom.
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

    /**
     * Same fixed value in configure and execute, which keeps the spec and the table consistent.
     */
    private String getResponseType() {
        return "";
    }
}
