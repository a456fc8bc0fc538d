/*
 * Runs a single HTTP GET against an organization's stats-summary endpoint and turns the response
 * into a table. execute takes the server URL and client interceptors from the incoming config
 * spec, fills the encoded organization id into the path, and adds each optional query parameter
 * only when its enable flag is set. The required field parameter is always sent. A non-2xx reply
 * throws an IOException, and a success is converted by the chosen ResponseMapper. The config input
 * is passed through beside the table, and configure predicts the same output shape so downstream
 * nodes can configure before execution.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanorganizationseventscountbyproject;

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

class RetrieveAnOrganizationsEventsCountByProjectNodeModel extends NodeModel {

    private static final NodeLogger LOGGER =
            NodeLogger.getLogger(RetrieveAnOrganizationsEventsCountByProjectNodeModel.class);

    /**
     * Filled only through loadValidatedSettingsFrom; execute and configure read it without
     * changing it.
     */
    private final RetrieveAnOrganizationsEventsCountByProjectNodeSettings nodeSettings =
            new RetrieveAnOrganizationsEventsCountByProjectNodeSettings();

    protected RetrieveAnOrganizationsEventsCountByProjectNodeModel(final PortType[] inPorts,
            final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // Falls back to the default config spec when there are no input ports; otherwise the first
        // input's spec gives the URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/api/0/organizations/{organization_id_or_slug}/stats-summary/";
        // Encodes the id before substitution, so characters such as '/' cannot split the path;
        // String.valueOf turns a null id into the text "null" rather than failing.
        path = path.replace("{organization_id_or_slug}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));

        // Joins the server URL and path by plain concatenation, so a trailing slash on the server
        // URL would give a double slash.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        urlBuilder.addQueryParameter("field", String.valueOf(nodeSettings.field()));
        // Each optional parameter is added only when enabled; for example, with only statsPeriod
        // enabled the query is field=...&statsPeriod=....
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
            // Adds one "project" parameter per array element, for example project=1&project=2 for
            // {"1","2"}; an empty array adds none even when enabled.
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
        if (nodeSettings.downloadEnabled()) {
            // Sends the boolean as the text "true" or "false".
            urlBuilder.addQueryParameter("download", String.valueOf(nodeSettings.download()));
        }

        final HttpUrl url = urlBuilder.build();

        // A null body is what OkHttp requires for GET.
        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // Interceptors from the config are added before the logging one, so whatever they add to
        // the request is part of what gets logged.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs full headers and bodies at debug level; being a network interceptor, it sees the
        // request as finally sent, and the Authorization value is replaced in the log.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // Asks for JSON, the same type later handed to the mapper so parsing matches what was
        // requested.
        requestBuilder.header("accept", this.getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the response arrives; network failures come out as IOException and fail the
        // node.
        final Response response = call.execute();

        // OkHttp counts only 200–299 as success; otherwise the message carries the status and, if
        // present, the body, for example "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper reads the response and builds the output table; the response is not closed
        // here, so the mapper consumes its body.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(
                exec, response, getResponseType());

        // The output layout mirrors the input: with a config input, it is passed on unchanged as
        // the second output.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * Fails early when settings are missing or invalid and replaces the detailed message with a
     * generic prompt, so the node shows as needing configuration.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec comes from the same mapper and response type as execute uses, so the predicted
        // columns match the real table.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(this.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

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
     * Accepts any settings; checks happen in configure through nodeSettings.validateSettings.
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
     * Fixed response type, used both for the accept header and for the mapper's spec and table
     * building.
     */
    private String getResponseType() {
        return "application/json";
    }

}
