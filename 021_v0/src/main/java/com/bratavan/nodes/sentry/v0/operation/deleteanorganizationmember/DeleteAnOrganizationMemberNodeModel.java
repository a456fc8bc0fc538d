/*
 * Sends one HTTP DELETE request to remove a member from an organization through the server named
 * by the incoming config port. configure checks the settings and reports output specs before
 * anything runs. execute then builds the URL and an OkHttp client, sends the request and turns a
 * successful response into a table through the mapper chosen by the result format. A non-success
 * status ends the run with an IOException. The settings object is filled by
 * loadValidatedSettingsFrom and is shared by configure, execute and saveSettingsTo.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanorganizationmember;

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

class DeleteAnOrganizationMemberNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteAnOrganizationMemberNodeModel.class);

    private final DeleteAnOrganizationMemberNodeSettings nodeSettings = new DeleteAnOrganizationMemberNodeSettings();

    protected DeleteAnOrganizationMemberNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port a default spec supplies the server URL and interceptors. Otherwise
        // the spec of the first input is used.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/api/0/organizations/{organization_id_or_slug}/members/{member_id}/";
        // Ids are URL-encoded before substitution, so reserved characters cannot change the path.
        // For example, "acme" and "42" give "/api/0/organizations/acme/members/42/".
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(
                String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{member_id}", Utils.encodeUrlPathComponent(
                String.valueOf(nodeSettings.memberId())));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();
        // A DELETE here carries no body, and OkHttp accepts a null body for this method.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config port adds its interceptors first, and the logging interceptor is added after
        // them.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // The network-level logger writes full requests and responses to the debug log. It hides
        // the Authorization header's value.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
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
        // The call is synchronous and blocks until the response headers arrive.
        Response response = call.execute();
        // OkHttp counts codes 200 to 299 as successful. For example, a 404 becomes "Encountered
        // HTTP status 404" followed by ": " and the body text when the body is not empty.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if ((bodyString != null) && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper is chosen by the stored result format and reads the response into a table.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output array must match the port order set in the factory: the table first, then the
        // unchanged input config object.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by one generic message, so the specific missing
            // field is not reported here.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The table spec comes from the same mapper used in execute, so downstream nodes see the
        // columns before the request is sent.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        // Values are loaded without checks; configure and the dialog's save enforce that they are
        // present.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "";
    }

}
