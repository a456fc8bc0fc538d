/*
 * Sends one HTTP DELETE to a team path built from the stored settings and turns the response into
 * a data table. configure validates the settings and announces the output specs. execute reads the
 * server URL from the incoming configuration spec, fills in the path template, builds an OkHttp
 * client with the configuration's interceptors plus a debug logger, sends the request, and fails
 * on any non-success status. The selected response mapper produces the table, and the
 * configuration input is passed through unchanged as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanindividualteam;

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
 * This is the model implementation of "Delete an Individual Team".
 */
class DeleteAnIndividualTeamNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteAnIndividualTeamNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom, then read by configure and execute; it is the model's
     * only state.
     */
    private final DeleteAnIndividualTeamNodeSettings nodeSettings = new DeleteAnIndividualTeamNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected DeleteAnIndividualTeamNodeModel(PortType[] inPorts, PortType[] outports) {
        super(inPorts, outports);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // get the server url
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default configuration spec supplies the URL, and only the table
        // is returned at the end.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        // construct the path
        String path = "/api/0/organizations/{organization_id_or_slug}/scim/v2/Groups/{team_id}"; //$NON-NLS-1$
        // Each placeholder is replaced with its encoded value, so organization my-org and team 42
        // give /api/0/organizations/my-org/scim/v2/Groups/42, which is appended to the server URL.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug()))); //$NON-NLS-1$
        path = path.replace("{team_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.teamId()))); //$NON-NLS-1$

        // construct the url
        final HttpUrl httpUrl = HttpUrl.parse(serverUrl + path);
        // HttpUrl.parse returns null unless the server URL plus the path forms a well-formed http
        // or https URL, so the configured URL must be absolute.
        final HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        // No query parameters are added, so the built URL is the same as the parsed one.
        final HttpUrl url = urlBuilder.build();

        // DELETE request carries no body
        final RequestBody requestBody = null;
        // create http client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Whatever interceptors the configuration supplies are added to the builder before the
        // logger.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs every request and response, headers and body included, through the node logger at
        // debug level. As a network interceptor it sees the request as it is sent, and the
        // Authorization header's value is hidden in the output.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        // create http request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // build the request
        exec.setProgress("Sending request");
        // OkHttp accepts DELETE with a null body, so no payload is sent.
        requestBuilder.method("DELETE", requestBody);
        final Request request = requestBuilder.build();
        // make http call
        final Call call = client.newCall(request);
        // get result
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; connection failures surface as an IOException and
        // fail the node.
        final Response response = call.execute();

        // Any status outside 200–299 fails the node. For example, a 404 whose body is
        // {"detail":"x"} gives "Encountered HTTP status 404: {"detail":"x"}", and an empty body
        // leaves only the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Uses the mapper chosen by the result format; configure passes the same empty response
        // type to getSpec.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec,
                response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            // The output order matches the factory's port types: the table first, then the
            // unchanged configuration object.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced with one generic message, so an unconfigured node
        // asks to be configured instead of naming a field.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // Computed from the same mapper and response type that execute uses to build the table.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper()
                .getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            // The incoming configuration spec is forwarded unchanged to the second output.
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        // Writes the model's copy, which holds whatever was last loaded.
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        // No values are checked beforehand, so stored values are taken as they are, and missing
        // keys get their defaults.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * configure and execute both use this empty value when asking the mapper for a spec and a
     * table.
     */
    private String getResponseType() {
        return "";
    }
}
