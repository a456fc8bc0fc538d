/*
 * Runs the node by sending one HTTP DELETE for a member and team pair and turning the reply into a
 * table. configure validates the settings and asks the chosen response mapper for the output spec.
 * execute takes the server URL and interceptors from the incoming configuration spec, fills the
 * path template, sends the request and maps the response. The incoming configuration port object
 * is passed on as the second output so later nodes can reuse it. The settings live in one settings
 * object that the framework loads and saves through this class.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanorganizationmemberfromateam;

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

class DeleteAnOrganizationMemberFromATeamNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteAnOrganizationMemberFromATeamNodeModel.class);

    private final DeleteAnOrganizationMemberFromATeamNodeSettings nodeSettings = new DeleteAnOrganizationMemberFromATeamNodeSettings();

    protected DeleteAnOrganizationMemberFromATeamNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port a default configuration spec is used; with one, its spec supplies
        // the server URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final var serverUrl = configPortObjectSpec.getUrl();
        // Each placeholder is replaced by its encoded setting. For example, organization acme,
        // member 42 and team web give /api/0/organizations/acme/members/42/teams/web/ when
        // encoding leaves those values unchanged. configure has already rejected null or empty
        // values.
        var path = "/api/0/organizations/{organization_id_or_slug}/members/{member_id}/teams/{team_id_or_slug}/";
        path = path.replace("{organization_id_or_slug}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{member_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.memberId())));
        path = path.replace("{team_id_or_slug}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.teamIdOrSlug())));
        // HttpUrl.parse returns null for text that is not an http or https URL, so a malformed
        // server URL stops execution at this line.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final var url = urlBuilder.build();
        RequestBody requestBody = null;
        final var clientBuilder = new OkHttpClient().newBuilder();
        // The configuration spec adds its interceptors first. The logging interceptor is then
        // added as a network interceptor; it writes full headers and bodies to the debug log with
        // the Authorization header value hidden.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final var client = clientBuilder.build();

        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // OkHttp accepts a null body for DELETE, so no payload is sent.
        requestBuilder.method("DELETE", requestBody);
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        final var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocking call on the executing thread; a failure to connect surfaces as an IOException
        // thrown out of execute.
        final var response = call.execute();

        // Any status outside 200 to 299 fails the node with an IOException. The message carries
        // the code and, when the body is non-empty, the body text, for example Encountered HTTP
        // status 404 followed by the server's reply.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper chosen by the result-format setting builds the table from the response, given
        // the same accept type that was sent in the request.
        final var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // The detailed message naming the missing field is replaced by a generic prompt to
        // configure the node.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // nothing to do
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to do
    }

    /**
     * Sent as the accept header and passed to the mapper in both configure and execute, so the
     * spec and the table are built for the same type.
     */
    private String getResponseType() {
        return "application/json";
    }
}
