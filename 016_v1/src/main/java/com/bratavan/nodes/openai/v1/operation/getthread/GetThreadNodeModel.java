/*
 * Sends one GET to the threads endpoint for the configured thread id and turns the JSON reply into
 * an output table. The server URL and any extra request interceptors come from the configuration
 * object on the optional first input port. When the node has no input ports, they come from
 * ConfigPortObjectSpec.DEFAULT. configure and execute share the same port layout rule: with an
 * input port, the incoming configuration is passed through as a second output after the response
 * table. Settings live in one GetThreadNodeSettings object that the framework loads and saves, and
 * the node keeps no other state.
 */
package com.bratavan.nodes.openai.v1.operation.getthread;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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

class GetThreadNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetThreadNodeModel.class);

    private final GetThreadNodeSettings nodeSettings;

    protected GetThreadNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new GetThreadNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final var serverUrl = configPortObjectSpec.getUrl();

        var path = "/threads/{thread_id}";
        // The id is passed through Utils.encodeUrlPathComponent before it replaces the {thread_id}
        // placeholder. String.valueOf would turn a null id into the text "null", but configure
        // rejects a null or empty id first.
        path = path.replace("{thread_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.threadId())));

        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final var url = urlBuilder.build();

        // GET requests carry no body, and OkHttp rejects a non-null body for GET, so null is
        // passed to method().
        final RequestBody requestBody = null;

        final var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Request and response bodies are logged at debug level. The value of the Authorization
        // header is redacted, so any credential in that header stays out of the log.
        final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var client = clientBuilder.build();

        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);

        requestBuilder.header("accept", getResponseType());


        requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));


        final var request = requestBuilder.build();

        final var call = client.newCall(request);

        exec.setProgress("Receiving response");

        // Blocks until the response arrives and throws IOException on network failure.
        var response = call.execute();

        // For a non-2xx status the response body is appended to the message when it is non-empty.
        // For example, a 404 with body {"error":...} yields "Encountered HTTP status 404:
        // {"error":...}", and the IOException fails the node.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen in the settings builds the table from the response. It receives the
        // same media type as the accept header, so its columns match those announced in configure.
        final var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // A node that was never configured has a null thread id and fails here, so the specific
        // message is replaced with a generic prompt to open the dialog.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * The node holds no state beyond its settings, so there is nothing to load, save or reset.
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
     * Fixed media type shared by the accept header and by the mapper in both configure and
     * execute.
     */
    private String getResponseType() {
        return "application/json";
    }

}
