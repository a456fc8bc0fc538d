/*
 * Runs the node by sending the configured JSON body as a POST to the server's "/assistants" path
 * and turning the HTTP response into an output table with the selected response mapper. The server
 * URL and extra client interceptors come from the config port spec on the first input, or from a
 * default spec when the node has no input port. configure validates the settings and derives the
 * output spec without any network call. When an input port exists, its object or spec is passed
 * through as a second output. The settings object is filled only through
 * loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.openai.v1.operation.createassistant;

import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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

class CreateAssistantNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateAssistantNodeModel.class);

    private final CreateAssistantNodeSettings nodeSettings = new CreateAssistantNodeSettings();

    protected CreateAssistantNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default config spec is used; otherwise the spec of the first
        // input object supplies the URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // path template
        final var serverUrl = configPortObjectSpec.getUrl();
        final var path = "/assistants";

        //build url
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final var url = urlBuilder.build();

        // build body
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The stored body text is sent unchanged with the JSON media type.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        // setup client
        final var clientBuilder = new OkHttpClient().newBuilder();
        // The spec's interceptors are added first, and the logging interceptor is added after
        // them.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // setup logging
        final var loggingInterceptor = new HttpLoggingInterceptor((logMessage) -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var client = clientBuilder.build();

        // build request
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);

        // add headers
        requestBuilder.header("accept", getResponseType());
        // String.valueOf sends the text "null" rather than failing if the value is missing.
        requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));

        final var request = requestBuilder.build();
        final var call = client.newCall(request);

        // get response
        exec.setProgress("Receiving response");
        // The call blocks until the response arrives.
        final var response = call.execute();

        // Any non-2xx status becomes an IOException; for example, status 400 with a body of
        // {"error":...} gives "Encountered HTTP status 400: {"error":...}", and an empty body
        // leaves only the status.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen by the stored identifier reads the response and builds the first
        // output table.
        var responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output array length must match the node's output ports: one table alone, or the
        // table plus the passed-through input.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // The specific validation message is replaced by a generic prompt to configure the
            // node.
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // The output spec depends only on the mapper and the content type, so it is known before
        // execution.
        var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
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
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // see loadValidatedSettingsFrom
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * A single fixed content type is used both for the accept header and for the mapper.
     */
    private String getResponseType() {
        return "application/json";
    }
}
