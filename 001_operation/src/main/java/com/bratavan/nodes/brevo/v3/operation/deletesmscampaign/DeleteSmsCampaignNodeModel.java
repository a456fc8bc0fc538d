/*
 * Deletes one SMS campaign over HTTP. `execute` appends `/smsCampaigns/{id}` to the config spec's
 * server URL and sends a body-less DELETE through an OkHttp client. That client carries the
 * config's interceptors plus a debug logger. A non-success status raises an error; otherwise the
 * selected response mapper turns the response into a table. `configure` validates the settings and
 * derives the same table spec in advance. Settings arrive through `loadValidatedSettingsFrom`
 * before configure or execute use them.
 */
package com.bratavan.nodes.brevo.v3.operation.deletesmscampaign;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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

class DeleteSmsCampaignNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteSmsCampaignNodeModel.class);

    /**
     * Filled by `loadValidatedSettingsFrom`, and read by both `configure` and `execute`.
     */
    private final DeleteSmsCampaignNodeSettings nodeSettings = new DeleteSmsCampaignNodeSettings();

    protected DeleteSmsCampaignNodeModel(PortType[] inPortTypes, PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec)
        throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default spec supplies the URL; otherwise the upstream config
        // port's spec is used.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/smsCampaigns/{campaignId}";
        // The id is encoded as a path segment. For example, campaign id 42 gives the path
        // `/smsCampaigns/42`.
        path = path.replace("{campaignId}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.campaignId())));

        // `HttpUrl.parse` returns null for an unparsable string, so a malformed server URL fails
        // here with a `NullPointerException`.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // The config's interceptors are added first. The logger is added as a network interceptor,
        // so it sees the request as actually sent, including headers added earlier.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // `BODY` level logs headers and bodies at debug level. The `api-key` header value is
        // masked in that output.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the response headers arrive.
        final Response response = call.execute();
        // Any status outside 2xx becomes an `IOException` that includes the status and body. For
        // example, a 404 with body `{"code":"x"}` gives `Encountered HTTP status 404:
        // {"code":"x"}`.
        if(!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if(bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The same empty response type is used in `configure`, so the table matches the spec
        // announced there.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if(getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            // The config port object is forwarded unchanged for downstream nodes.
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inObjectSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch(InvalidSettingsException e) {
            // The original validation message is replaced by a generic prompt to configure the
            // node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec responseSpec;
        responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if(getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            // The output config spec is the input spec itself.
            return new PortObjectSpec[] {responseSpec, inObjectSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // do nothing
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // do nothing
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // do nothing
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // do nothing
    }

    /**
     * An empty type string is passed to the mapper in both `configure` and `execute`.
     */
    private String getResponseType() {
        return "";
    }

}
