/*
 * Sends a POST to the player's previous-track path and turns the HTTP response into a table. The
 * base URL and request interceptors come from the config port spec, and the device id and result
 * format come from the settings object that loadValidatedSettingsFrom fills. configure checks the
 * settings and derives the output spec from the chosen mapper without any network access. execute
 * builds the client, sends the request, fails on a status outside 200–299, and hands the response
 * to the same mapper.
 */
package com.bratavan.nodes.spotify.v1.operation.skipusersplaybacktoprevioustrack;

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

class SkipUsersPlaybackToPreviousTrackNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SkipUsersPlaybackToPreviousTrackNodeModel.class);

    /**
     * Written by loadValidatedSettingsFrom and read by saveSettingsTo, configure and execute.
     */
    private final SkipUsersPlaybackToPreviousTrackNodeSettings nodeSettings = new SkipUsersPlaybackToPreviousTrackNodeSettings();

    protected SkipUsersPlaybackToPreviousTrackNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default config spec supplies the URL and interceptors. Otherwise
        // the connected config object's spec is used.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/me/player/previous";
        // The path is appended to the base URL as plain text before parsing.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (nodeSettings.deviceIdEnabled()) {
            // Added only when the checkbox was set. addQueryParameter percent-encodes the value.
            urlBuilder.addQueryParameter("device_id", String.valueOf(nodeSettings.deviceId()));
        }
        HttpUrl url = urlBuilder.build();
        // An OkHttp POST needs a body, so an empty one with no media type is sent.
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec's interceptors are added to the builder first. The logging interceptor
        // is a network interceptor, so it sees the request as finally sent, including any headers
        // those interceptors add.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> {
            LOGGER.debug(logMessage);
        });
        // BODY level logs headers and full bodies, at debug level through LOGGER.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep access tokens out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives, or throws IOException if the call fails.
        Response response = call.execute();
        // Any body text is appended to the error, so a 401 with a body becomes "Encountered HTTP
        // status 401: " followed by that body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // configure passes the same mapper and response type, so the table matches the spec it
        // announced.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        // The input config object is passed through unchanged as the second output.
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by a generic prompt to configure the node, so the
            // specific reason is not shown.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        // Writes the same three keys the dialog writes.
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        // Replaces all three values, including the enabled flag, so execute sees the latest dialog
        // state.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * Passed to both getSpec and getTable, and always empty for this operation.
     */
    private String getResponseType() {
        return "";
    }

}
