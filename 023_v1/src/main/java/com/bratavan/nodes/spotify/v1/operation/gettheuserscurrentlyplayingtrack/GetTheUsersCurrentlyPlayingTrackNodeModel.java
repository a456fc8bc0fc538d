/*
 * Sends one HTTP GET to the configured server's "/me/player/currently-playing" path and turns the
 * response into a KNIME table. The input config spec supplies the base URL and any client
 * interceptors it registers. The settings supply the optional query parameters and the response
 * mapper. configure checks the settings and predicts the output specs from the mapper, and execute
 * builds the URL and client, sends the request, fails on a non-success status and maps the body.
 * The incoming config object is passed on unchanged as the second output.
 */
package com.bratavan.nodes.spotify.v1.operation.gettheuserscurrentlyplayingtrack;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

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

class GetTheUsersCurrentlyPlayingTrackNodeModel extends NodeModel {

    /**
     * Receives every HTTP exchange at debug level, including full bodies, through the logging
     * interceptor in execute.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetTheUsersCurrentlyPlayingTrackNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by both configure and execute.
     */
    private final GetTheUsersCurrentlyPlayingTrackNodeSettings nodeSettings = new GetTheUsersCurrentlyPlayingTrackNodeSettings();

    protected GetTheUsersCurrentlyPlayingTrackNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // Inputs:
        // -> Config
        var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inObjects[0].getSpec();
        // The config spec comes from the input port, or from ConfigPortObjectSpec.DEFAULT when the
        // node has no input ports.
        var serverUrl = configPortObjectSpec.getUrl();
        var path = "/me/player/currently-playing";
        // Query parameters are added through the builder, so their values are percent-encoded
        // rather than concatenated into the string.
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // A parameter whose checkbox is off is left out of the URL entirely, even if text is
        // stored for it.
        if (nodeSettings.marketEnabled()) {
            urlBuilder.addQueryParameter("market", String.valueOf(nodeSettings.market()));
        }
        if (nodeSettings.additionalTypesEnabled()) {
            urlBuilder.addQueryParameter("additional_types", String.valueOf(nodeSettings.additionalTypes()));
        }
        var url = urlBuilder.build();
        okhttp3.RequestBody requestBody = null;
        var clientBuilder = new OkHttpClient().newBuilder();
        // The config spec may register its own interceptors on the builder before the client is
        // built.
        configPortObjectSpec.addInterceptors(clientBuilder);
        var loggingInterceptor =
                new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level logs request and response headers and full bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        var client = clientBuilder.build();
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // OkHttp rejects a non-null body for GET, which is why requestBody stays null.
        requestBuilder.method("GET", requestBody);
        // The same media type is handed to the mapper below, so the Accept header and the parsing
        // agree.
        requestBuilder.header("accept", getResponseType());
        var request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; a network failure throws IOException and fails the
        // node.
        Response response = call.execute();
        // For a non-success status, such as 401 with a JSON error body, the node fails with
        // "Encountered HTTP status 401: " followed by that body; an empty body leaves only the
        // status.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status "+response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper reads the response body and builds the table in the chosen result format.
        var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The length of the output array must match the node's output port count.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Replaces the specific validation message with a generic prompt to configure the
            // node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // Deriving the spec from the mapper lets downstream nodes see the output columns before
        // execution.
        var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * No internal state is kept between executions, so there is nothing to load or save.
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts every settings object; the real check happens in configure through
     * nodeSettings.validateSettings.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {}

    /**
     * Fixed JSON media type, used for both the Accept header and the mapper.
     */
    private String getResponseType() {
        return "application/json";
    }
}
