/*
 * Sends one HTTP PUT with the configured JSON body to the campaign status path on the server named
 * by the incoming configuration, and turns the response into a data table. configure validates the
 * settings and asks the selected response mapper for the output table spec. execute builds the URL
 * and an OkHttp client carrying the configuration's interceptors plus debug logging, sends the
 * request, and hands the response to the same mapper. Both methods put the table first and pass
 * the configuration port through second; the settings are held in one
 * UpdateSmsCampaignStatusNodeSettings instance that the framework loads and saves through this
 * model.
 */
package com.bratavan.nodes.brevo.v3.operation.updatesmscampaignstatus;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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

class UpdateSmsCampaignStatusNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateSmsCampaignStatusNodeModel.class);

    private final UpdateSmsCampaignStatusNodeSettings nodeSettings;

    protected UpdateSmsCampaignStatusNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);

        this.nodeSettings = new UpdateSmsCampaignStatusNodeSettings();
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no in-port, a built-in default configuration supplies the server URL and
        // interceptors; otherwise the spec of the configuration object on port 0 is used.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/smsCampaigns/{campaignId}/status";
        // The id is turned into text and path-encoded before substitution; for example, campaignId
        // 42 gives /smsCampaigns/42/status, which is appended directly to the server URL.
        path = path.replace("{campaignId}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.campaignId())));

        HttpUrl url = HttpUrl.parse(serverUrl + path);
        HttpUrl.Builder urlBuilder = url.newBuilder();
        url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);
        requestBody = RequestBody.create(this.nodeSettings.body(), MediaType.parse("application/json"));

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs full requests and responses at debug level while masking the api-key header value,
        // so the key's value does not appear in the log.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> {
            LOGGER.debug(logMessage);
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("PUT", requestBody);

        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Any status outside 200–299 fails the node with an IOException whose message includes the
        // code and, when it is non-empty, the response body.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The response type passed here is the same one configure uses, so the executed table
        // matches the spec announced earlier.
        BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            this.nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Whatever message validation produced is replaced by a generic prompt to configure
            // the node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "";
    }

}
