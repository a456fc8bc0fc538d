/*
 * Sends one HTTP PUT with the configured JSON body to a path built from three identifiers, under
 * the server URL from the incoming configuration, and turns the reply into a table. configure
 * validates the settings and derives the output spec from the selected response mapper without
 * contacting the server. execute builds a client with the configuration's interceptors plus debug
 * logging, sends the request, and fails on a non-success status. The incoming configuration object
 * is passed through unchanged as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanorganizationmembersteamrole;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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

class UpdateAnOrganizationMembersTeamRoleNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateAnOrganizationMembersTeamRoleNodeModel.class);

    /**
     * This instance is filled by loadValidatedSettingsFrom and then read by configure and execute.
     */
    private final UpdateAnOrganizationMembersTeamRoleNodeSettings nodeSettings = new UpdateAnOrganizationMembersTeamRoleNodeSettings();

    protected UpdateAnOrganizationMembersTeamRoleNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default configuration spec supplies the server URL. With the
        // factory's single input port, the spec comes from the incoming object.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        // Each placeholder is replaced by its encoded setting. For example, organization my-org,
        // member 42 and team eng give /api/0/organizations/my-org/members/42/teams/eng/.
        // String.valueOf turns a null setting into the text null.
        String path = "/api/0/organizations/{organization_id_or_slug}/members/{member_id}/teams/{team_id_or_slug}/";
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{member_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.memberId())));
        path = path.replace("{team_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.teamIdOrSlug())));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The body text is sent as stored with an application/json content type; it is not
        // re-checked here.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        // The configuration's interceptors are added before the logging one. The logger is
        // registered as a network interceptor and writes full bodies to the debug log with the
        // Authorization header value redacted.
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("PUT", requestBody);
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // This call blocks until the server replies; failures thrown by the call end the
        // execution.
        final Response response = call.execute();

        // Any status outside the success range fails the node. The message carries the status code
        // and, when the reply has one, the response body text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The same response type drives the accept header, this mapping and the spec in configure,
        // keeping the three consistent.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output order mirrors configure: the table comes first, then the unchanged input
        // configuration.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message, so the specific reason
        // appears only when saving from the dialog.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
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

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * Values are loaded without checks here; they are validated in configure, which reports the
     * generic message if anything is missing.
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "application/json";
    }
}
