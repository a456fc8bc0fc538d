/*
 * Fetches one conversation message by Id with a single HTTP GET and maps the JSON reply to a KNIME
 * table. execute takes URL and interceptors from the config input port, or from the default spec
 * when there is no input port, and inserts the encoded Id into the path. It sends the request
 * through an OkHttp client with the config's interceptors and a debug body logger, and turns a
 * failing status into an IOException. configure rejects a missing Id or result format and derives
 * the output spec from the same mapper that execute uses.
 */
package com.bratavan.nodes.brevo.v3.operation.getconversationsmessagesid;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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
 * This is the model implementation of "Get-conversations-messages-id". Use this link to fetch details of a message.
 * 
 */
class GetConversationsMessagesIdNodeModel extends NodeModel {

    private final static NodeLogger LOGGER = NodeLogger.getLogger(GetConversationsMessagesIdNodeModel.class);

    /**
     * Shared by configure, execute and settings save/load; loading replaces its values in place.
     */
    private final GetConversationsMessagesIdNodeSettings nodeSettings = new GetConversationsMessagesIdNodeSettings();

    protected GetConversationsMessagesIdNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec = null;
        // Port 0's spec is cast without a check, so the input must be a config port object.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();

        // Construct URL
        String operationPath = "/conversations/messages/{id}";
        // The Id is path-encoded before substitution, so characters such as / or spaces cannot
        // change the path structure.
        operationPath = operationPath.replace("{id}",
                Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.id())));

        // No query parameters are added; the URL is just server URL plus path. A malformed result
        // makes HttpUrl.parse return null.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + operationPath).newBuilder();
        HttpUrl url = urlBuilder.build();

        // Construct HTTP client incl. interceptors
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        // As a network interceptor the logger sees the request after application interceptors have
        // changed it, with api-key redacted.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        // Construct request
        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // GET must carry a null body in OkHttp.
        requestBuilder.method("GET", requestBody);

        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();

        // Check for HTTP errors
        if (!response.isSuccessful()) {
            // The reply body is appended when present, e.g. 401 with body {"code":"unauthorized"}
            // gives "Encountered HTTP status 401: {"code":"unauthorized"}".
            String message = "Encountered HTTP status " + response.code();
            String body = response.body().string();

            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }

            throw new IOException(message);
        }

        // Get object table
        BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response,
                getResponseType());

        // Output the response table, passing through the config port if present
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        // Forwards the input config object as second output so downstream nodes can reuse the
        // connection.
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // validateSettings fails on an empty Id or result format; either reason is reported as
            // the same generic message.
            this.nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // Throws NoSuchElementException if the result format matches no entry in MAPPERS.
        DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());

        // Output the response spec, passing through the config port spec if present
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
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
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts anything; required values are enforced in configure and in the dialog's save.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "application/json";
    }
}
