/*
 * Sends a POST that cancels a run and turns the reply into a table. execute builds the URL
 * {server}/threads/{thread}/runs/{run}/cancel from the settings, sends an empty body with JSON
 * accept and OpenAI-Beta headers, and runs the call synchronously on a fresh OkHttp client. A
 * non-success status fails the node with an IOException. Otherwise the selected ResponseMapper
 * turns the response into the output table. The configuration input port is optional. With no
 * input port, default connection settings are used and there is one output. With one input port,
 * its config is passed through as a second output, and configure gives the same output shape at
 * spec level.
 */
package com.bratavan.nodes.openai.v1.operation.cancelrun;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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
 * Node implementation for the "Cancel a run that is `in_progress`." operation
 */
class CancelRunNodeModel extends NodeModel {

    /**
     * HTTP traffic logged by the interceptor in execute goes to this logger at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CancelRunNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute, so both work from the
     * last settings applied to the node.
     */
    private final CancelRunNodeSettings nodeSettings;

    protected CancelRunNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new CancelRunNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // A node built without the config input falls back to ConfigPortObjectSpec.DEFAULT for the
        // server URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/threads/{thread_id}/runs/{run_id}/cancel";
        // The ids are substituted one after another into the template; for example thread "t1" and
        // run "r1" give "/threads/t1/runs/r1/cancel". String.valueOf keeps a null id from throwing
        // here, while configure rejects null ids before execution.
        path = path.replace("{thread_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.threadId())));
        path = path.replace("{run_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.runId())));

        // The server URL and path must together form an http or https URL; for any other string
        // HttpUrl.parse returns null.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        // OkHttp requires a non-null body for POST, so the request carries a zero-length body with
        // no content type.
        final RequestBody requestBody = RequestBody.create(new byte[0], null);

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config's interceptors are added before the logging one, so the config decides what
        // else the client adds to each call.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // add logging interceptor
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((String logMessage) -> {
            LOGGER.debug(logMessage);
        });
        // BODY level logs request and response headers and bodies in full.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep the API key out of the log
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it sees the request as actually sent, including headers that
        // the config's interceptors add.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        requestBuilder.header("accept", getResponseType());
        requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the server replies or the call fails; connection errors propagate as
        // IOException.
        final Response response = call.execute();
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // The whole error body is read into the message, so the node's error shows the
            // server's explanation after the status code, for example "Encountered HTTP status
            // 404: {...}".
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The same response type is passed here and to getSpec in configure, so the table matches
        // the spec announced earlier.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            // The input config object is returned unchanged as the second output so later nodes
            // can reuse the same connection.
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Any specific validation message is replaced by one generic prompt, which is also
            // what an unconfigured node shows.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The output spec depends only on the chosen mapper and the response type, so configure
        // makes no network call.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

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
     * Only JSON is requested, and the same value feeds both the accept header and the mapper.
     */
    private String getResponseType() {
        return "application/json";
    }

}
