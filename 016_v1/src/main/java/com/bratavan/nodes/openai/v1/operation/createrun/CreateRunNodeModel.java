/*
 * POSTs the node's JSON body to the runs path of one thread on the configured server and converts
 * the reply into a table. The thread id fills the path template, and optional include values
 * become repeated query parameters. The OpenAI-Beta header carries the chosen beta value.
 * configure validates nodeSettings and derives the output spec from the chosen response mapper,
 * and execute reuses that mapper for the table. With an input port, port 0 supplies the connection
 * configuration and is passed through as the second output.
 */
package com.bratavan.nodes.openai.v1.operation.createrun;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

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
 * This is the model implementation for POST /threads/{thread_id}/runs
 *
 */
class CreateRunNodeModel extends NodeModel {

    /**
     * Receives every HTTP log line, at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateRunNodeModel.class);

    /**
     * Settings member to save settings to file.
     */
    private final CreateRunNodeSettings nodeSettings = new CreateRunNodeSettings();

    /**
     * Constructor for the POST /threads/{thread_id}/runs.
     */
    protected CreateRunNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default connection settings apply; otherwise port 0 must carry a
        // ConfigPortObjectSpec, or the cast throws ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // Setup URL
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/threads/{thread_id}/runs";

        // String.valueOf turns a null thread id into the text "null" before encoding, and the
        // encoded value then replaces the {thread_id} placeholder.
        path = path.replace("{thread_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.threadId())));

        // Base URL and path are joined by plain concatenation, and the result must be a
        // well-formed http or https URL because HttpUrl.parse returns null otherwise.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Include values are added only while the checkbox was ticked. Each value becomes its own
        // include[] parameter in array order, so two values give two parameters, and an empty
        // array adds none.
        if (nodeSettings.includeEnabled()) {
            Arrays.stream(nodeSettings.include()).forEach(value -> urlBuilder.addQueryParameter("include[]", value));
        }

        HttpUrl url = urlBuilder.build();

        // Setup body
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The body is sent exactly as typed and labelled as JSON, with no parsing here.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        // Setup HTTP request
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec registers its interceptors before the client is built, and a new client
        // is built on each execution.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Setup logging interceptor
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((msg) -> LOGGER.debug(msg));
        // BODY level logs the request and response lines, headers and bodies, so the sent JSON and
        // the reply appear in the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The value of the Authorization header is replaced in the log output; all other headers
        // appear as sent.
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor, the logger sees the request as it goes out, after any
        // application interceptors have run.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("POST", requestBody);
        requestBuilder.header("accept", getResponseType());
        // String.valueOf sends the text "null" when no beta value is set; header() replaces any
        // earlier value of this header instead of adding a second one.
        requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));

        Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; a connection failure surfaces as an IOException
        // thrown by execute.
        Response response = call.execute();

        // Throw IOException if service fails
        if (!response.isSuccessful()) {
            // Any status outside 200 to 299 fails with the code and, if non-empty, the error body,
            // as in "Encountered HTTP status 404: X" for a 404 with body X.
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The same mapper produced the spec in configure, so the table matches the declared spec.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output order matches configure: the response table first, then the unchanged input
        // object when there is an input port.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation failure is replaced by one generic message, and the original reason is
        // dropped.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the mapper alone, before any request is made, so it does not depend
        // on the server's reply.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * Fixed to JSON; used for the accept header, the response table and its spec.
     */
    private String getResponseType() {
        return "application/json";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }
}
