/*
 * Runs the thread-deletion request against the configured server and turns the reply into a table.
 * If the node has an input port, its config spec supplies the base URL and the HTTP interceptors;
 * otherwise a default spec is used. The stored thread id goes into the request path. The request
 * is an HTTP DELETE with accept and OpenAI-Beta headers, and its traffic is logged at debug level.
 * A non-success status becomes an IOException, and a successful reply is converted by the selected
 * response mapper. Any input config object is passed through unchanged as a second output.
 */
package com.bratavan.nodes.openai.v1.operation.deletethread;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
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
 * Node model of the "Delete Thread" node.
 */
class DeleteThreadNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteThreadNodeModel.class);

    private final DeleteThreadNodeSettings nodeSettings = new DeleteThreadNodeSettings();

    protected DeleteThreadNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;

        // Port count decides the config source: with no input port, the built-in default spec
        // supplies the URL and interceptors.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final var serverUrl = configPortObjectSpec.getUrl();

        var path = "/threads/{thread_id}";

        // The stored id is encoded with Utils.encodeUrlPathComponent before it replaces the
        // placeholder. configure has already rejected a null or empty id, so String.valueOf does
        // not meet null in normal runs.
        path = path.replace("{thread_id}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.threadId())));

        final HttpUrl httpUrl = HttpUrl.parse(serverUrl + path);
        // No query parameters are added, so the built URL is the parsed one.
        final var urlBuilder = httpUrl.newBuilder();

        final HttpUrl url = urlBuilder.build();

        // DELETE is sent with no body; OkHttp accepts a null body for this method.
        RequestBody requestBody = null;

        final var httpClientBuilder = new OkHttpClient().newBuilder();

        // Interceptors from the config spec are attached before the logging interceptor is added.
        configPortObjectSpec.addInterceptors(httpClientBuilder);

        // Create logging interceptor lambda that routes logs to KNIME logger at DEBUG level
        final var loggingInterceptor = new HttpLoggingInterceptor(message -> {
            DeleteThreadNodeModel.LOGGER.debug(message);
        });
        // BODY level logs request and response lines, headers and bodies. Redacting Authorization
        // keeps the credential value out of the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it sees the request as sent, including headers added by earlier
        // interceptors.
        httpClientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var httpClient = httpClientBuilder.build();

        final var requestBuilder = new Request.Builder();

        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("DELETE", requestBody);

        // The same fixed media type is sent as the accept header and later passed to the mapper,
        // keeping the request and table conversion consistent with configure.
        final String accept = this.getResponseType();
        requestBuilder.header("accept", accept);

        requestBuilder.header("OpenAI-Beta", String.valueOf(this.nodeSettings.openAIBeta()));

        final Request request = requestBuilder.build();

        final var call = httpClient.newCall(request);
        exec.setProgress("Receiving response");

        // The call blocks until the response arrives.
        final var response = call.execute();
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            // The error body is read and appended to the message only when non-empty. For example,
            // status 404 with body "{}" gives "Encountered HTTP status 404: {}".
            String responseBodyString = response.body().string();
            if (responseBodyString != null && !responseBodyString.isEmpty()) {
                message += (": " + responseBodyString);
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable =
                this.nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

        // The output layout mirrors configure: the table alone, or the table followed by the
        // unchanged input config object.
        if (this.getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation message is replaced with one generic prompt, so the node stays
        // unconfigured until all three values are set.
        try {
            this.nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec comes from the mapper chosen by the stored result format, using the same
        // response type that execute passes later.
        final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
        // Nothing
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
        // Nothing
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * No pre-check is done here; loadValidatedSettingsFrom reads each key with defaults, and
     * configure does the real validation.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Nothing
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // Nothing
    }

    /**
     * Fixed at JSON; the value feeds both the accept header and the mapper calls.
     */
    private String getResponseType() {
        return "application/json";
    }

}
