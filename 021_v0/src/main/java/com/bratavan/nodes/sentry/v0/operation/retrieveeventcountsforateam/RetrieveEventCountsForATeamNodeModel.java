/*
 * Runs one HTTP GET for a team's event statistics and turns the JSON reply into a table. execute
 * takes the server URL and interceptors from the incoming config port spec. It fills two path
 * placeholders with encoded identifiers, appends only the query values the user enabled, and sends
 * the request through an OkHttp client that logs at debug level. A non-success status becomes an
 * IOException that carries the status code and body. configure and execute both read the settings
 * that loadValidatedSettingsFrom placed in nodeSettings, and the incoming config port object is
 * passed on as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveeventcountsforateam;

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

class RetrieveEventCountsForATeamNodeModel extends NodeModel {

    private static final NodeLogger LOGGER =
            NodeLogger.getLogger(RetrieveEventCountsForATeamNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and written by saveSettingsTo; execute and configure
     * only read it.
     */
    private final RetrieveEventCountsForATeamNodeSettings nodeSettings =
            new RetrieveEventCountsForATeamNodeSettings();

    protected RetrieveEventCountsForATeamNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec)
        throws Exception
    {

        final ConfigPortObjectSpec configPortObjectSpec;
        // The factory always creates one input port, so in practice the spec comes from the
        // incoming config port; the default spec applies only to a node built with no input ports.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        final String method = "GET";
        String path = "/api/0/teams/{organization_id_or_slug}/{team_id_or_slug}/stats/";
        // String.valueOf would turn a null identifier into the text "null", but configure rejects
        // null or empty identifiers.
        path = path.replace(
            "{organization_id_or_slug}",
            Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.organizationIdOrSlug()))
        );
        path = path.replace(
            "{team_id_or_slug}",
            Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.teamIdOrSlug()))
        );

        // HttpUrl.parse returns null for text it cannot parse, so a malformed server URL fails
        // here with a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // A parameter is added only when its flag is set, in the fixed order stat, since, until,
        // resolution. For example, with stat "received" and resolution "1h" enabled and the others
        // off, the query is ?stat=received&resolution=1h.
        if (this.nodeSettings.statEnabled()) {
            urlBuilder.addQueryParameter("stat", String.valueOf(this.nodeSettings.stat()));
        }
        if (this.nodeSettings.sinceEnabled()) {
            urlBuilder.addQueryParameter("since", String.valueOf(this.nodeSettings.since()));
        }
        if (this.nodeSettings.untilEnabled()) {
            urlBuilder.addQueryParameter("until", String.valueOf(this.nodeSettings.until()));
        }
        if (this.nodeSettings.resolutionEnabled()) {
            urlBuilder.addQueryParameter(
                "resolution", String.valueOf(this.nodeSettings.resolution())
            );
        }

        final HttpUrl url = urlBuilder.build();

        // OkHttp rejects a body on GET, so the body must stay null.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs full request and response bodies at debug level with the Authorization header
        // redacted. As a network interceptor, it sees the headers added by the interceptors
        // registered above.
        final HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method(method, requestBody);

        // The same type string is later passed to the mapper, so the requested format and the
        // parsing agree.
        requestBuilder.header("accept", this.getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the reply arrives; network errors propagate as IOException.
        final Response response = call.execute();
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // Reading the body consumes it; this path always throws afterward, so nothing reads it
            // again.
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(
            exec, response, this.getResponseType()
        );

        // The output order matches the factory's port order: the table first, then the unchanged
        // input config object.
        if (this.getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation error is replaced with one generic message, so the specific missing field
        // is not reported.
        try {
            this.nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec responseSpec =
            this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * The node keeps no internal state between runs, so there is nothing to load, save or reset.
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
        throws IOException, CanceledExecutionException
    {

    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
        throws IOException, CanceledExecutionException
    {

    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts anything; the checks on required fields happen in configure.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings)
        throws InvalidSettingsException
    {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "application/json";
    }
}
