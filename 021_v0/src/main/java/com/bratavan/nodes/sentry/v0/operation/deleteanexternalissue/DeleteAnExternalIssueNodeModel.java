/*
 * Sends a single HTTP DELETE to a Sentry app installation's external-issue endpoint and turns the
 * response into a table. The server URL and the client interceptors come from the configuration
 * port's spec. The Uuid and External Issue Id from the settings are URL-encoded into the path.
 * configure checks the settings and declares the output specs before execute runs. execute builds
 * the client, sends the request, fails on a non-success status, and otherwise maps the response
 * and passes the configuration port through unchanged.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanexternalissue;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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

class DeleteAnExternalIssueNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteAnExternalIssueNodeModel.class);

    private final DeleteAnExternalIssueNodeSettings nodeSettings = new DeleteAnExternalIssueNodeSettings();

    protected DeleteAnExternalIssueNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port, the built-in default configuration supplies the server URL and
        // interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/api/0/sentry-app-installations/{uuid}/external-issues/{external_issue_id}/";
        // String.valueOf turns a null setting into the text "null"; each value is percent-encoded
        // so that characters such as '/' cannot change the path structure.
        path = path.replace("{uuid}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.uuid())));
        path = path.replace("{external_issue_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.externalIssueId())));
        // HttpUrl.parse returns null when serverUrl plus path is not a valid http or https URL,
        // and then newBuilder fails with a NullPointerException.
        HttpUrl.Builder urlBuilder = okhttp3.HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();

        // OkHttp accepts a null body for DELETE, so no payload is sent.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration are added as application interceptors. Logging is
        // added as a network interceptor, so it sees the final request headers and body while the
        // Authorization value is masked.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // execute() is synchronous and blocks until the response headers arrive or the call fails
        // with an IOException.
        Response response = call.execute();

        if (!response.isSuccessful()) {
            // For example, a 404 with body "Not found" gives "Encountered HTTP status 404: Not
            // found"; an empty body leaves just the status.
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen by the result-format setting reads the response into a table with the
        // spec that configure declared.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (0 == getNrInPorts()) {
            return new PortObject[] {responseTable};
        } else {
            // The incoming configuration object is forwarded as-is, so downstream nodes can reuse
            // the same server and credentials.
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        try {
            // Any specific validation message is replaced by one generic prompt, so the node
            // reports only that it is unconfigured.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // The table spec is known without contacting the server because it depends only on the
        // chosen mapper and the response type.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (0 == getNrInPorts()) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    @SuppressWarnings("unused")
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {

    }

    @SuppressWarnings("unused")
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {

    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is checked here, so any stored values load; the required-field checks run in
     * configure.
     */
    @SuppressWarnings("unused")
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
     * The empty response type is passed to both getSpec and getTable, which keeps the
     * configure-time spec and the executed table in agreement.
     */
    private String getResponseType() {
        return "";
    }
}
