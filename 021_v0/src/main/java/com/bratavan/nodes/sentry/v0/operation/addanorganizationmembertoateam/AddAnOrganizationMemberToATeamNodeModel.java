/*
 * Sends one POST request to a server endpoint that adds an organization member to a team, then
 * turns the response into a KNIME table. The server URL and client interceptors come from the
 * config port spec, and the path identifiers come from the settings object, which the framework
 * fills through loadValidatedSettingsFrom. configure checks those settings and builds the output
 * spec from the chosen response mapper. execute builds the OkHttp client and request, fails on any
 * non-2xx status, and lets the same mapper build the table. Both methods forward the incoming
 * config port as the second output whenever an input port exists.
 */
package com.bratavan.nodes.sentry.v0.operation.addanorganizationmembertoateam;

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
 * This is the model implementation of "AddAnOrganizationMemberToATeam".
 * Adds an organization member to a team.
 */
class AddAnOrganizationMemberToATeamNodeModel extends NodeModel {

    /**
     * The HTTP logging interceptor in execute writes through this logger at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(AddAnOrganizationMemberToATeamNodeModel.class);

    private final AddAnOrganizationMemberToATeamNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     */
    protected AddAnOrganizationMemberToATeamNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new AddAnOrganizationMemberToATeamNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;

        // With no input port the built-in DEFAULT spec supplies the server URL and interceptors,
        // and only the table is returned at the end.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        // Each placeholder is replaced with its URL-encoded setting. For example, organization
        // "acme", member "42" and team "core" give
        // /api/0/organizations/acme/members/42/teams/core/. String.valueOf turns a null setting
        // into the text "null", but configure's validation rejects null values first.
        String path = "/api/0/organizations/{organization_id_or_slug}/members/{member_id}/teams/{team_id_or_slug}/";
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{member_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.memberId())));
        path = path.replace("{team_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.teamIdOrSlug())));

        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();
        // OkHttp requires a body for POST, so an empty byte array with no media type is sent.
        final RequestBody requestBody = RequestBody.create(new byte[0], null);

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // add the interceptors of the connection configuration
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // The same accept value is given to the response mapper below, so the header and the
        // parsing agree.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // execute blocks until the response headers arrive; an I/O failure propagates and fails
        // the node.
        final Response response = call.execute();

        // Any status outside 200 to 299 fails the node. The message holds the code and, if not
        // empty, the response body, for example "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();

            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }

            throw new IOException(message);
        }

        // The mapper chosen in the settings reads the response and builds the table whose spec
        // configure reported.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        }

        return new PortObject[] {responseTable, inObjects[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Every validation failure is replaced with one generic message, so the specific field
        // name is not shown at configure time.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec is computed from the mapper alone, so downstream nodes can be configured
        // without a request being made.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }

        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * The fixed media type used for both the accept header and the mapper's spec and table.
     */
    private String getResponseType() {
        return "application/json";
    }

}
