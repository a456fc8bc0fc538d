/*
 * Calls the server's organization sessions endpoint with a GET request and turns the JSON reply
 * into a KNIME data table. configure checks the settings and announces the output spec, and
 * execute builds the URL from the same settings, sends the request and maps the response. Both use
 * one settings object, which loadValidatedSettingsFrom fills and saveSettingsTo writes. The node
 * can run without inputs, using default connection settings. When it has an input port, it reads
 * the connection from that port and passes the port object on as a second output.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievereleasehealthsessionstatistics;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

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
 * This is the model implementation of RetrieveReleaseHealthSessionStatistics.
 */
class RetrieveReleaseHealthSessionStatisticsNodeModel extends NodeModel {

    /**
     * Receives the HTTP trace from the logging interceptor in execute, at debug level only.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveReleaseHealthSessionStatisticsNodeModel.class);

    /**
     * Read by configure and execute; its values come only from loadValidatedSettingsFrom, so it
     * holds defaults until settings are loaded.
     */
    private final RetrieveReleaseHealthSessionStatisticsNodeSettings nodeSettings =
        new RetrieveReleaseHealthSessionStatisticsNodeSettings();

    protected RetrieveReleaseHealthSessionStatisticsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
            throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port there is nothing to read, so the built-in default connection applies;
        // otherwise port 0 must carry a ConfigPortObjectSpec or the cast fails.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/0/organizations/{organization_id_or_slug}/sessions/";
        // The placeholder is filled with the encoded organization value, so "my-org" gives
        // "/api/0/organizations/my-org/sessions/".
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));

        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Every element of the field array becomes its own repeated parameter: {"a","b"} yields
        // "field=a&field=b". OkHttp encodes each value.
        Arrays.stream(nodeSettings.field()).forEach(value -> urlBuilder.addQueryParameter("field",value));
        // Each optional parameter below is sent only when its enabled flag is set, so a stored
        // value stays out of the URL while its flag is off.
        if (nodeSettings.startEnabled()) {
            urlBuilder.addQueryParameter("start",String.valueOf(nodeSettings.start()));
        }

        if (nodeSettings.endEnabled()) {
            urlBuilder.addQueryParameter("end",String.valueOf(nodeSettings.end()));
        }

        if (nodeSettings.environmentEnabled()) {
            Arrays.stream(nodeSettings.environment()).forEach(value -> urlBuilder.addQueryParameter("environment",value));
        }

        if (nodeSettings.statsPeriodEnabled()) {
            urlBuilder.addQueryParameter("statsPeriod",String.valueOf(nodeSettings.statsPeriod()));
        }

        if (nodeSettings.projectEnabled()) {
            Arrays.stream(nodeSettings.project()).forEach(value -> urlBuilder.addQueryParameter("project",value));
        }

        // Integer settings go out as decimal text, so perPage 50 becomes "per_page=50".
        if (nodeSettings.perPageEnabled()) {
            urlBuilder.addQueryParameter("per_page",String.valueOf(nodeSettings.perPage()));
        }

        if (nodeSettings.intervalEnabled()) {
            urlBuilder.addQueryParameter("interval",String.valueOf(nodeSettings.interval()));
        }

        if (nodeSettings.groupByEnabled()) {
            urlBuilder.addQueryParameter("groupBy",String.valueOf(nodeSettings.groupBy()));
        }

        if (nodeSettings.orderByEnabled()) {
            urlBuilder.addQueryParameter("orderBy",String.valueOf(nodeSettings.orderBy()));
        }

        if (nodeSettings.includeTotalsEnabled()) {
            urlBuilder.addQueryParameter("includeTotals",String.valueOf(nodeSettings.includeTotals()));
        }

        if (nodeSettings.includeSeriesEnabled()) {
            urlBuilder.addQueryParameter("includeSeries",String.valueOf(nodeSettings.includeSeries()));
        }

        if (nodeSettings.queryEnabled()) {
            urlBuilder.addQueryParameter("query",String.valueOf(nodeSettings.query()));
        }

        final HttpUrl url = urlBuilder.build();
        // GET carries no body, so the request body stays null for the method call below.
        RequestBody requestBody = null;
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Connection-specific interceptors from the config spec go in before the logging
        // interceptor is added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
            message -> LOGGER.debug(message));

        // BODY level logs full request and response bodies, and the Authorization header is masked
        // so credentials do not reach the log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header and the mapper call below use the same getResponseType value, so they
        // always agree on JSON.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the server answers; network failures surface as an IOException from
        // execute.
        final Response response = call.execute();
        // Any non-2xx status fails the node, and the message includes the body when there is one,
        // e.g. "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper chosen by the result-format setting reads the response and builds the first
        // output table.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The output layout must match configure: one table, or the table plus the unchanged input
        // port object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic prompt, so the specific missing field
        // is not shown to the user here.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        // The spec comes from the same mapper execute will use, so the columns announced here
        // match the table produced later.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * The node keeps no state beyond its settings, so there is nothing to load or save here.
     */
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
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Settings are checked later, in configure through nodeSettings.validateSettings, not at load
     * time.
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
     * The one media type this node asks for and hands to the response mappers.
     */
    private String getResponseType() {
        return "application/json";
    }

}
