/*
 * Sends one POST request that triggers an existing email campaign, using the server URL and HTTP
 * interceptors supplied by the incoming configuration port. configure checks the settings and
 * derives the output table spec from the chosen response mapper. execute builds the URL from the
 * stored campaign id, sends an empty-bodied request, fails on an unsuccessful status, and hands
 * the response to the same mapper to build the output table. The input configuration is passed on
 * unchanged as the second output, and the settings are the node's only state.
 */
package com.bratavan.nodes.brevo.v3.operation.sendemailcampaignnow;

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

/**
 * This is the model implementation of SendEmailCampaignNow.
 * Send existing Email campaign.
 *
 */
class SendEmailCampaignNowNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SendEmailCampaignNowNodeModel.class);
    /**
     * Filled by loadValidatedSettingsFrom; configure and execute read the campaign id and result
     * format from it.
     */
    private final SendEmailCampaignNowNodeSettings nodeSettings = new SendEmailCampaignNowNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected SendEmailCampaignNowNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port a default configuration is used and only the table is returned.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/emailCampaigns/{campaignId}/sendNow";
        // The id is encoded as a path segment before substitution; for campaign id 42 the path
        // becomes /emailCampaigns/42/sendNow, which is appended to the server URL as-is.
        path = path.replace("{campaignId}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.campaignId())));
        // HttpUrl.parse returns null for an unparsable URL, and the newBuilder call then throws a
        // NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        // prepare the request body
        RequestBody requestBody = RequestBody.create(new byte[0], null);

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration are added first, so whatever they apply is present
        // on every request this client sends.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Registered as a network interceptor, the logger sees the request as actually sent,
        // including headers added by earlier interceptors, and logs full bodies at debug level
        // with the api-key header value redacted.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Any status outside 200–299 becomes an IOException carrying the code and, if non-empty,
        // the response body, for example "Encountered HTTP status 404: " followed by that body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The response is turned into the output table by the mapper chosen in the settings.
        BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message asking the user to configure
        // the node.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // Uses the same mapper and response-type argument as execute to predict the table's spec.
        DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            // The incoming spec becomes the second output's spec, matching the port object that
            // execute passes through.
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
    
    private String getResponseType() {
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // validateSettings accepts anything, so settings are loaded here without checks, and
        // missing keys fall back to the defaults in the settings class.
        this.nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }
}
