/*
 * Sends a single HTTP DELETE for one organization member and turns the response into a table. In
 * execute, the base URL and interceptors come from the incoming config spec, the two stored ids
 * are inserted into the path template, and the request goes out through OkHttp. A non-2xx reply
 * fails the node; a successful one goes to the selected ResponseMapper. configure validates the
 * same settings and asks the same mapper for the output spec, so the spec and the table agree.
 * Settings arrive only through loadValidatedSettingsFrom, and nothing is kept on disk.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanorganizationmemberviascim;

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

/**
 * Node model of the "Delete an organization member via SCIM" node.
 *
 */
class DeleteAnOrganizationMemberViaScimNodeModel extends NodeModel {


    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteAnOrganizationMemberViaScimNodeModel.class);
    /**
     * Filled by loadValidatedSettingsFrom before configure or execute run; read-only during
     * execution.
     */
    private final DeleteAnOrganizationMemberViaScimNodeSettings nodeSettings = new DeleteAnOrganizationMemberViaScimNodeSettings();

    protected DeleteAnOrganizationMemberViaScimNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // collect parameters and construct api call
        ConfigPortObjectSpec configPortObjectSpec;
        // With the factory's single input port, the else branch applies. The upstream spec then
        // supplies both the server URL and the client interceptors.
        if (getNrInPorts() == 0) {
            // no input port available, use default URL
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // input port available, use provided URL
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/0/organizations/{organization_id_or_slug}/scim/v2/Users/{member_id}";
        // Each placeholder is replaced by its setting after passing it through
        // Utils.encodeUrlPathComponent. The template's fixed parts stay as written.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{member_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.memberId())));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        // construct request
        RequestBody requestBody = null;
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config's interceptors go on first. Logging is added as a network interceptor, so it
        // records the request as actually sent, including any headers those interceptors add.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level logs headers and payloads at debug level. Redacting Authorization keeps
        // credential values out of that log.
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
        // Blocks until the reply arrives. Connection failures surface as IOException and fail the
        // node.
        Response response = call.execute();
        // For example, a 404 with a JSON body produces "Encountered HTTP status 404: {…}". An
        // empty body leaves just the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // Only successful responses reach the mapper. It receives the same response-type value
        // that configure passed to getSpec.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // pass through the input port if available
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            // The input config is passed through unchanged, so downstream nodes can reuse the same
            // connection settings.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any field-specific message from validation is replaced by one generic prompt to
            // configure the node.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // Lets the output columns be known before execution, using the mapper chosen in the
        // dialog.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        // pass through the input port if available
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // do not use internal storage
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // do not use internal storage
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // nothing to do
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // no-op
    }

    /**
     * Single source for the value passed to both getSpec and getTable.
     */
    private String getResponseType() {
        return "";
    }

}
