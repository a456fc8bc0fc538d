/*
 * configure checks that a result format is set and returns the mapper's table spec followed by the
 * incoming config spec. execute builds an OkHttp client from the config port's interceptors plus a
 * debug logger, sends the POST, and hands a successful response to the selected ResponseMapper.
 * The framework loads the settings into one CreateSenderNodeSettings object before configure and
 * execute run; nothing is kept between runs.
 */
package com.bratavan.nodes.brevo.v3.operation.createsender;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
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
 * Sends the stored JSON body, when enabled, as a POST to "/senders" under the server URL from the
 * config port, and turns the response into a table.
 */
class CreateSenderNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateSenderNodeModel.class);

    private final CreateSenderNodeSettings nodeSettings;

    protected CreateSenderNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        this.nodeSettings = new CreateSenderNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // The default spec applies only when there are no input ports, and the factory always
        // creates one.
        final var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : ((ConfigPortObjectSpec) inObjects[0].getSpec());
        final var serverUrl = configPortObjectSpec.getUrl();
        var path = "/senders";


        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        var url = urlBuilder.build();
        // OkHttp rejects a POST without a body, so an empty body with no content type is sent when
        // the body is disabled.
        var requestBody = RequestBody.create(new byte[0], null);


        if (nodeSettings.bodyEnabled()) {
            // The stored text is sent as it is; nothing here checks that it is valid JSON.
            requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
        }

        var clientBuilder = new OkHttpClient().newBuilder();

        configPortObjectSpec.addInterceptors(clientBuilder);

        // This logger is added as a network interceptor after the config port's interceptors. It
        // therefore logs the request as sent, including the headers those interceptors added, with
        // the api-key value masked. The BODY level writes full request and response bodies to the
        // debug log.
        final var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        var client = clientBuilder.build();

        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        requestBuilder.header("accept", getResponseType());

        var request = requestBuilder.build();
        var call = client.newCall(request);

        exec.setProgress("Receiving response");
        var response = call.execute();
        // Any status outside 200–299 fails the node. For example, a 400 with body text T gives
        // "Encountered HTTP status 400: T", while an empty body leaves only the status.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output order matches the factory: the table comes first, then the config port object
        // passed through unchanged.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }
        return new PortObject[]{responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by a single generic message asking the user to
        // configure the node.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException ise) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec depends only on the chosen mapper and the fixed response type, so it is known
        // before the node runs.
        var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // there is no internal state to load
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // there is no internal state to save
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // not required
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // No separate check runs before loading. Missing keys fall back to the defaults in
        // CreateSenderNodeSettings.loadSettingsFrom.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to reset
    }

    /**
     * This fixed media type is used both as the accept header and as the type given to the mapper
     * in configure and execute.
     */
    private String getResponseType() {
        return "application/json";
    }

}
