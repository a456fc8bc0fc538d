/*
 * Sends one HTTP GET to an organization's stats path on the server named by the incoming config
 * port, builds query parameters from the settings, and turns the JSON response into a KNIME table
 * through the chosen ResponseMapper. configure validates the settings and derives the output spec
 * without any network call, and execute builds the URL and client, sends the request, checks the
 * status and maps the body. nodeSettings, filled by loadValidatedSettingsFrom, is shared by both.
 * The incoming config object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveeventcountsforanorganizationv2;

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
 * This is the model implementation of RetrieveEventCountsForAnOrganizationV2.
 * Return event counts for an organization bucketed by a time interval.
 *
 */
class RetrieveEventCountsForAnOrganizationV2NodeModel extends NodeModel {

    /**
     * Also receives the HTTP request and response log at debug level through the logging
     * interceptor.
     */
    private static final NodeLogger LOGGER =
            NodeLogger.getLogger(RetrieveEventCountsForAnOrganizationV2NodeModel.class);

    /**
     * Read by configure and execute; filled only through loadValidatedSettingsFrom.
     */
    private final RetrieveEventCountsForAnOrganizationV2NodeSettings nodeSettings =
            new RetrieveEventCountsForAnOrganizationV2NodeSettings();

    protected RetrieveEventCountsForAnOrganizationV2NodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port, the DEFAULT config supplies the server URL and interceptors;
        // otherwise they come from the incoming config object's spec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/0/organizations/{organization_id_or_slug}/stats_v2/";
        // The organization value is encoded by Utils before it replaces the placeholder;
        // String.valueOf turns a null value into the text "null".
        path = path.replace("{organization_id_or_slug}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Each value becomes its own repeated parameter, for example two values give groupBy
        // twice; an empty array adds none.
        Arrays.stream(nodeSettings.groupBy()).forEach(value -> urlBuilder.addQueryParameter("groupBy", value));

        // Always sent, whatever the enable flags say.
        urlBuilder.addQueryParameter("field", String.valueOf(nodeSettings.field()));

        // Optional parameters are added only when their flag is set; otherwise the stored value is
        // ignored even if it is not empty.
        if (nodeSettings.statsPeriodEnabled()) {
            urlBuilder.addQueryParameter("statsPeriod", String.valueOf(nodeSettings.statsPeriod()));
        }

        if (nodeSettings.intervalEnabled()) {
            urlBuilder.addQueryParameter("interval", String.valueOf(nodeSettings.interval()));
        }

        if (nodeSettings.startEnabled()) {
            urlBuilder.addQueryParameter("start", String.valueOf(nodeSettings.start()));
        }

        if (nodeSettings.endEnabled()) {
            urlBuilder.addQueryParameter("end", String.valueOf(nodeSettings.end()));
        }

        if (nodeSettings.projectEnabled()) {
            // Like groupBy, each project value is sent as a separate repeated project parameter.
            Arrays.stream(nodeSettings.project()).forEach(value -> urlBuilder.addQueryParameter("project", value));
        }

        if (nodeSettings.categoryEnabled()) {
            urlBuilder.addQueryParameter("category", String.valueOf(nodeSettings.category()));
        }

        if (nodeSettings.outcomeEnabled()) {
            urlBuilder.addQueryParameter("outcome", String.valueOf(nodeSettings.outcome()));
        }

        if (nodeSettings.reasonEnabled()) {
            urlBuilder.addQueryParameter("reason", String.valueOf(nodeSettings.reason()));
        }

        final HttpUrl url = urlBuilder.build();

        // GET requests must carry no body in OkHttp, so the body stays null.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config's interceptors are added first; the logging interceptor below is a network
        // interceptor, so it logs the request as sent, including headers those interceptors add.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        // BODY level logs full request and response bodies, which reach the log only when debug
        // logging is on.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials added by the config interceptors out of the log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The Accept header uses the same media type that is passed to the mapper for reading the
        // response.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; a network failure throws an IOException, which fails
        // the node.
        final Response response = call.execute();

        // Any non-2xx status fails the node, with the body added when there is one. For example, a
        // 404 with a JSON body gives "Encountered HTTP status 404: " followed by that body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The selected mapper reads the response body and builds the output table.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(
                exec, response, getResponseType());

        // The returned array must match the port count: the table alone, or the table plus the
        // incoming config object passed through.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Every validation failure is replaced by one generic message, so the specific cause is
        // not shown.
        try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}

        // The output spec comes from the mapper and the response type alone, so it is known before
        // any request is made.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * No internal state is kept between runs, so there is nothing to load.
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException,
		CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException,
		CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * No checks are made here, so loadValidatedSettingsFrom accepts settings as given; validation
     * happens in configure and in the dialog's save.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * There is no cached result or state to clear.
     */
    @Override
    protected void reset() {
    }


    /**
     * One fixed media type used for the Accept header, the response mapping and the output spec.
     */
    private String getResponseType() {return "application/json";}
}
