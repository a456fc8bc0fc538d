/*
 * Performs one HTTP GET that lists the clicks of a replay and returns the response as a table. The
 * server URL and client interceptors come from the config port spec; the path segments and
 * optional query parameters come from the settings loaded into nodeSettings. A non-success status
 * becomes an IOException; a success body is turned into a table by the selected response mapper,
 * and the input config object is passed on unchanged. configure validates the settings and derives
 * the output table spec from the same mapper and response type.
 */
package com.bratavan.nodes.sentry.v0.operation.listclickednodes;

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

class ListClickedNodesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListClickedNodesNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute.
     */
    private final ListClickedNodesNodeSettings nodeSettings = new ListClickedNodesNodeSettings();

    protected ListClickedNodesNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // With no input port the default spec is used; otherwise the spec of the first input
        // object supplies the URL and interceptors.
        ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0
                ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();
        String serverUrl = configPortObjectSpec.getUrl();
        // Each placeholder is replaced by its encoded setting, e.g. org "acme", project "web",
        // replay "abc" give "/api/0/projects/acme/web/replays/abc/clicks/".
        String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/replays/{replay_id}/clicks/";
        path = path.replace("{organization_id_or_slug}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{project_id_or_slug}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
        path = path.replace("{replay_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.replayId())));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Query parameters are added only for options whose enabled flag is set.
        if (nodeSettings.cursorEnabled()) {
            urlBuilder.addQueryParameter("cursor", String.valueOf(nodeSettings.cursor()));
        }
        if (nodeSettings.environmentEnabled()) {
            // One parameter per value, so ["prod", "staging"] gives
            // environment=prod&environment=staging.
            Arrays.stream(nodeSettings.environment())
                    .forEach(value -> urlBuilder.addQueryParameter("environment", value));
        }
        if (nodeSettings.perPageEnabled()) {
            urlBuilder.addQueryParameter("per_page", String.valueOf(nodeSettings.perPage()));
        }
        if (nodeSettings.queryEnabled()) {
            urlBuilder.addQueryParameter("query", String.valueOf(nodeSettings.query()));
        }
        HttpUrl url = urlBuilder.build();
        // OkHttp rejects a request body for GET, so the body must stay null.
        RequestBody requestBody = null;
        okhttp3.OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs full request and response bodies through the node's debug logger; as a network
        // interceptor it sees each request as sent over the connection.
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
        // The accept header and the mapper both use getResponseType, so the table is parsed as the
        // same type that was requested.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Any status outside 2xx fails the node, e.g. "Encountered HTTP status 404: <body>", with
        // the body appended only when it is not empty.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String responseBody = response.body().string();
            message += (responseBody == null || responseBody.isEmpty()) ? "" : ": " + responseBody;
            throw new IOException(message);
        }
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            // The input config object is forwarded unchanged so later nodes can reuse the same
            // connection settings.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // The detailed validation message is replaced by a generic one; the output spec is
            // then derived from the mapper so downstream nodes know the columns before execution.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {}

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {}

    private String getResponseType() {
        return "application/json";
    }

}
