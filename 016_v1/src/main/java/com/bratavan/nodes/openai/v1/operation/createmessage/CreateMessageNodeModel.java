/*
 * Sends a create-message request. execute builds a POST to the thread's messages path under the
 * server URL taken from the optional config input. It sends the stored JSON body with accept and
 * OpenAI-Beta headers through OkHttp. A successful response becomes a table via the selected
 * response mapper. configure validates the settings and derives the output spec from the same
 * mapper, and when an input port exists its spec or object is passed through as the second output.
 */
package com.bratavan.nodes.openai.v1.operation.createmessage;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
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

class CreateMessageNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateMessageNodeModel.class);

    /**
     * Shared by configure and execute; filled only through loadValidatedSettingsFrom.
     */
    private final CreateMessageNodeSettings nodeSettings = new CreateMessageNodeSettings();

    protected CreateMessageNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the default config is used; otherwise the first port's spec is
        // cast to ConfigPortObjectSpec, which supplies the URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/threads/{thread_id}/messages";
        path = path.replace("{thread_id}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.threadId())));
        // HttpUrl.parse returns null for an unparseable URL, in which case newBuilder raises
        // NullPointerException.
        final var urlBuilder = HttpUrl.parse(serverUrl + path)
            .newBuilder();
        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The body is sent exactly as stored; execute does not re-check it against the schema,
        // since configure did.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config's interceptors are added before the logging one; as a network interceptor,
        // the logger sees the request as it goes on the wire.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level logs headers and full request and response bodies at debug level.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep the API key out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final var client = clientBuilder.build();

        final okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // Uses the same media type that is passed to the mapper, so parsing agrees with what was
        // requested.
        requestBuilder.header("accept", getResponseType());
        requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));
        okhttp3.Request request = requestBuilder.build();

        final var call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Synchronous call that blocks the node thread; a network IOException propagates and fails
        // the execution.
        final var response = call.execute();

        // Any non-2xx status fails the node, with the status code and, if present, the whole
        // response body text in the message.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The response type passed here is the one used in configure, so the table matches the
        // announced spec.
        final var responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Output order is fixed: the response table first, then the unchanged config object.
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
            // Any validation detail is replaced by one generic message.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Can throw NoSuchElementException if the stored result-format identifier has no mapper.
        final var responseSpec =
                nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // Nothing to do
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // Nothing to do
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * No check here; values are checked later in configure through nodeSettings.validateSettings.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Nothing to do
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // Nothing to do
    }

    /**
     * The single media type used for the accept header, the output spec and the response table.
     */
    private String getResponseType() {
        return "application/json";
    }

}
