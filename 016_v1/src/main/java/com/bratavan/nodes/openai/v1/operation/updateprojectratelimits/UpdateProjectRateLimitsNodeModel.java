/*
 * Sends one POST with the configured JSON body to the project rate-limit path on the server named
 * by an optional config input port, and turns the JSON response into a table. configure checks the
 * settings and announces the table spec from the chosen response mapper. execute builds the URL
 * and an OkHttp client with the config port's interceptors plus debug logging, sends the call, and
 * hands the response to the same mapper. When an input port exists, its config object is passed
 * through unchanged as a second output.
 */
package com.bratavan.nodes.openai.v1.operation.updateprojectratelimits;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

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

class UpdateProjectRateLimitsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateProjectRateLimitsNodeModel.class);

    /**
     * The node's only state; filled by loadValidatedSettingsFrom and read by configure and
     * execute.
     */
    private final UpdateProjectRateLimitsNodeSettings nodeSettings;

    protected UpdateProjectRateLimitsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new UpdateProjectRateLimitsNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // With no input ports the built-in default config supplies the URL and interceptors;
        // otherwise the spec of the first input object is used, and it must be a
        // ConfigPortObjectSpec or the cast fails.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0
            ? ConfigPortObjectSpec.DEFAULT
            : (ConfigPortObjectSpec) inObjects[0].getSpec();
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/organization/projects/{project_id}/rate_limits/{rate_limit_id}";
        // Each id is encoded before substitution. For encoded values p1 and rl2 the path becomes
        // /organization/projects/p1/rate_limits/rl2, which is then appended to the server URL as
        // plain text.
        path = path.replace("{project_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectId())));
        path = path.replace("{rate_limit_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.rateLimitId())));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The body text is sent as-is with an application/json content type; the schema check
        // lives in validateSettings, not here.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Lets the config port attach its own interceptors to this client, for whatever it needs
        // to add to each request.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs full headers and bodies at debug level. As a network interceptor it sees the
        // request as sent on the wire, after application interceptors have run.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage ->
            LOGGER.debug(logMessage)
        );
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        {
            requestBuilder.method("POST", requestBody);
        }
        // Asks for JSON; the same type string is passed to the mapper, so what is requested and
        // how it is parsed stay in step.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; network failures surface here as IOException.
        Response response = call.execute();
        // A non-2xx status fails the node with an IOException carrying the code and, when
        // non-empty, the response body, as in "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The config object is forwarded so later nodes can reuse the same connection settings.
        return getNrInPorts() == 0
            ? new PortObject[] { responseTable }
            : new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Every validation failure is replaced by one generic message, so the specific field or
        // schema problem is not shown at this point.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The output spec comes from the same mapper and response type as execute, so the
        // announced columns match the table produced later.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        return getNrInPorts() == 0
            ? new PortObjectSpec[] { responseSpec }
            : new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings here; the checks run later in configure, against the loaded values.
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
     * The single media type used both as the accept header and as the mapper's response type.
     */
    private String getResponseType() {
        return "application/json";
    }

}
