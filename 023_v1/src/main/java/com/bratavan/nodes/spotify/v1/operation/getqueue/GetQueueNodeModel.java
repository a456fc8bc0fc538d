/*
 * Sends a GET request for the player queue to the server URL carried by the incoming config, then
 * turns the JSON reply into a table with the mapper chosen in GetQueueNodeSettings. configure
 * validates the settings and predicts the table spec from that same mapper. execute builds an
 * OkHttp client with the config's interceptors plus a debug logger, sends the request, and fails
 * on a non-success status. It returns the table alongside the unchanged config port object.
 * Settings arrive through loadValidatedSettingsFrom and leave through saveSettingsTo.
 */
package com.bratavan.nodes.spotify.v1.operation.getqueue;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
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

/**
 * This is the model implementation of the "Get Queue" node.
 *
 */
class GetQueueNodeModel extends NodeModel {

    private final static NodeLogger LOGGER = NodeLogger.getLogger(GetQueueNodeModel.class);

    private final GetQueueNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     */
    protected GetQueueNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new GetQueueNodeSettings();
    }

    /**
     * {@inheritDoc}
     * @throws Exception 
     */
    @Override
    @SuppressWarnings("PMD.AvoidLiteralsInIfCondition")
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the built-in default config is used. Otherwise the spec of the config
        // port object on port 0 supplies the URL and interceptors.
        if (getNrInPorts() == 0)
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        else
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();

        // build request url
        final var serverUrl = configPortObjectSpec.getUrl();
        final var path = "/me/player/queue";
        // No query parameters are added, so the URL is the server URL followed by the fixed path.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final var url = urlBuilder.build();
        // OkHttp requires a null body for GET, and method("GET", body) rejects a non-null body
        // with IllegalArgumentException.
        final RequestBody requestBody = null;

        final var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // At BODY level, request and response lines, headers and bodies all go to the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep access tokens out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        // Added as a network interceptor, so it logs the request as sent on the wire, after any
        // application interceptors from the config have run.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var client = clientBuilder.build();
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());
        final var request = requestBuilder.build();

        final var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // A synchronous call that blocks until the reply arrives or OkHttp fails with an
        // IOException.
        final var response = call.execute();
        // Any status outside 200 to 299 fails the node. For example, a 401 with a JSON error body
        // becomes "Encountered HTTP status 401: " followed by that body, while an empty body
        // leaves just the status.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var body = response.body().string();
            if (body != null && !body.isEmpty())
                message += ": " + body;
            throw new IOException(message);
        }

        // The mapper reads the response using the same content type that was sent in the accept
        // header.
        final var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0)
            return new PortObject[] {responseTable};
        // The input config object is passed through unchanged as the second output for downstream
        // nodes.
        return new PortObject[] {responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation message is replaced by one generic prompt that asks the user to open the
        // dialog.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper that execute uses, so the predicted columns and the
        // executed table share one source.
        final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0)
            return new PortObjectSpec[] {responseSpec};
        // Mirrors execute by forwarding the incoming config spec as the second output spec.
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }

    /**
     * The node keeps no internal state, so nothing is loaded or saved here.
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
     * Accepts any settings here; the check runs in configure through
     * nodeSettings.validateSettings.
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
     * Used both as the accept header and as the type handed to the mapper in configure and
     * execute.
     */
    private String getResponseType() {
        return "application/json";
    }

}
