/*
 * Sends one HTTP GET to a commits-list endpoint and turns the JSON response into a table using the
 * selected response mapper. The URL joins the server URL from the incoming config port spec with
 * the two path settings. configure validates the settings and derives the output spec from the
 * same mapper without any network call. execute builds the client, sends the request, fails on
 * non-success statuses and maps the body. Settings reach the shared settings object through
 * loadValidatedSettingsFrom. The incoming config object is passed through as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.listarepositoryscommits;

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

class ListARepositorysCommitsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListARepositorysCommitsNodeModel.class);

    private final ListARepositorysCommitsNodeSettings nodeSettings = new ListARepositorysCommitsNodeSettings();

    protected ListARepositorysCommitsNodeModel(final PortType[] inPorts,
                                               final PortType[] outPorts) {
        super(inPorts, outPorts);
    }


    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // The factory declares one input, so the spec comes from inObjects[0]; DEFAULT applies
        // only to a model built with no input ports.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();
        // Each placeholder is replaced by its encoded setting. For example, org "acme" and repo
        // "42" give "/api/0/organizations/acme/repos/42/commits/". A null setting would become the
        // text "null", but configure rejects nulls before execute runs.
        final String path = "/api/0/organizations/{organization_id_or_slug}/repos/{repo_id}/commits/"

            .replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())))

            .replace("{repo_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.repoId())));
        // HttpUrl.parse returns null for a string it cannot parse, so an invalid server URL fails
        // here with a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder
            .build();
        // OkHttp rejects a non-null body for GET, so the body stays null.
        final RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its interceptors first. Because the logger is a network
        // interceptor, it sees the request as sent, including any headers they add.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY logs full request and response bodies, at debug level only.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);

        // The Accept value is the same string later passed to the mapper, so the requested and
        // parsed formats agree.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // Any status outside 2xx fails the node. For example, a 404 with body "{}" raises
        // "Encountered HTTP status 404: {}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen by the stored resultFormat identifier reads the response into the
        // output table.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The order matches the factory's outPorts: the table, then the unchanged config input.
        return getNrInPorts() == 0 ? new PortObject[]{responseTable} : new PortObject[]{responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // configure runs before execute, so unset fields stop the node here; the generic message
        // replaces the per-field one.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // replace the detailed message with a generic one if node is not configured
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the mapper alone, so downstream nodes see the columns before any
        // request is made.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        return getNrInPorts() == 0 ? new PortObjectSpec[]{responseSpec} : new PortObjectSpec[]{responseSpec, inSpecs[0]};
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

    /**
     * Left empty: settings are checked only in configure and when the dialog saves.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Loads without checks; null or empty fields stay until configure rejects them.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * A single constant serves as both the Accept header and the mapper's content type.
     */
    private String getResponseType() {
        return "application/json";

    }
}
