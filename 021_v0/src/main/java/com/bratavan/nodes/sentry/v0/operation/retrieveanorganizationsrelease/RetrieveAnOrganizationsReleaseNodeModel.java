/*
 * Sends one HTTP GET for a single release to the server named by the incoming config port and
 * turns the JSON reply into a table. configure validates the settings and returns the mapper's
 * table spec along with the passed-through config spec. execute fills the path placeholders, adds
 * the query parameters whose flags are set, and builds an OkHttp client from the port's
 * interceptors plus a debug logger. It then maps the response with the ResponseMapper chosen in
 * the settings. The only state kept is nodeSettings, which is saved and loaded through the
 * framework calls; no internals are written.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanorganizationsrelease;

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

class RetrieveAnOrganizationsReleaseNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveAnOrganizationsReleaseNodeModel.class);

    private final RetrieveAnOrganizationsReleaseNodeSettings nodeSettings = new RetrieveAnOrganizationsReleaseNodeSettings();

    protected RetrieveAnOrganizationsReleaseNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;

        // With no input port the default spec supplies the server URL and interceptors; otherwise
        // they come from the incoming config object.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        // Each placeholder is replaced by a path-encoded value; String.valueOf turns a null
        // setting into the text "null" rather than failing.
        String path = "/api/0/organizations/{organization_id_or_slug}/releases/{version}/";
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{version}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.version())));

        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Each optional parameter is added only when its flag is set, in this fixed order, and
        // addQueryParameter encodes the value. For example, with only healthEnabled set and health
        // false, the URL ends in "?health=false".
        if (nodeSettings.projectIdEnabled()) {
            urlBuilder.addQueryParameter("project_id", String.valueOf(nodeSettings.projectId()));
        }

        if (nodeSettings.healthEnabled()) {
            urlBuilder.addQueryParameter("health", String.valueOf(nodeSettings.health()));
        }

        if (nodeSettings.adoptionStagesEnabled()) {
            urlBuilder.addQueryParameter("adoptionStages", String.valueOf(nodeSettings.adoptionStages()));
        }

        if (nodeSettings.summaryStatsPeriodEnabled()) {
            urlBuilder.addQueryParameter("summaryStatsPeriod", String.valueOf(nodeSettings.summaryStatsPeriod()));
        }

        if (nodeSettings.healthStatsPeriodEnabled()) {
            urlBuilder.addQueryParameter("healthStatsPeriod", String.valueOf(nodeSettings.healthStatsPeriod()));
        }

        if (nodeSettings.sortEnabled()) {
            urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
        }

        if (nodeSettings.statusEnabled()) {
            urlBuilder.addQueryParameter("status", String.valueOf(nodeSettings.status()));
        }

        if (nodeSettings.queryEnabled()) {
            urlBuilder.addQueryParameter("query", String.valueOf(nodeSettings.query()));
        }

        HttpUrl url = urlBuilder.build();

        // GET carries no body, so null is passed to method below.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The port's interceptors are added as application interceptors, and the logger as a
        // network interceptor, so it logs the request as actually sent, including headers the port
        // adds, with bodies, at debug level.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The same type string is later given to the mapper, so the requested format and the
        // parser agree.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the server answers; progress messages only mark the phase.
        Response response = call.execute();

        // A non-2xx status is turned into an IOException whose text carries the body when there is
        // one. For example, a 404 with body {"detail":"Not Found"} gives "Encountered HTTP status
        // 404: {"detail":"Not Found"}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Output length follows the port count; with one input, the incoming config object is
        // passed on unchanged as the second output.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation failure is replaced by one generic message, so the original detail is not
        // shown.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // The spec comes from the same mapper and response type that execute uses, so the promised
        // table columns match the produced table.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * Nothing beyond settings is kept between runs, so both internals methods are empty.
     */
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

    /**
     * Incoming settings are accepted here without checks; they are validated when configure runs.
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
     * Fixed to JSON for both the accept header and the response mapping.
     */
    private String getResponseType() {
        return "application/json";
    }

}
