/*
 * Sends a single POST to the send-now endpoint of one SMS campaign and turns the reply into an
 * output table. Connection details come from the configuration spec on the input port. The
 * campaign id and result format come from the settings object, which the framework fills through
 * loadValidatedSettingsFrom. configure only checks that a result format is set and derives the
 * table spec from the chosen mapper. execute builds the client, sends the request, rejects replies
 * outside the success range and forwards the input configuration unchanged as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.sendsmscampaignnow;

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

class SendSmsCampaignNowNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SendSmsCampaignNowNodeModel.class);

    /**
     * Holds the settings last loaded by the framework; configure and execute both read from it, so
     * they see the same campaign id and result format.
     */
    private final SendSmsCampaignNowNodeSettings nodeSettings;

    protected SendSmsCampaignNowNodeModel(final PortType[] inTypes, final PortType[] outTypes) {
        super(inTypes, outTypes);

        nodeSettings = new SendSmsCampaignNowNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // #region Request preparation

        ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the default configuration is used, and later only the table is
        // returned; with a port, its spec supplies the server URL and the interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        final var serverUrl = configPortObjectSpec.getUrl();

        var path = "/smsCampaigns/{campaignId}/sendNow";
        // The id is turned into text and path-encoded before it is substituted, so campaign 42
        // yields "/smsCampaigns/42/sendNow", which is appended directly to the server URL.
        path = path.replace("{campaignId}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.campaignId())));

        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final var url = urlBuilder.build();

        // OkHttp rejects a POST without a body, so an empty byte array with no media type is sent.
        final var body = RequestBody.create(new byte[0], null);

        final var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // The logger is added as a network interceptor, so it logs the request as it goes out,
        // after the configuration's interceptors have been added to the builder; at BODY level it
        // writes full headers and bodies to the debug log, with the api-key header value masked.
        final var logging = new HttpLoggingInterceptor((message) -> LOGGER.debug(message));
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(logging);

        final var client = clientBuilder.build();

        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", body);

        // #endregion
        // #region Request processing

        final var request = requestBuilder.build();
        final var call = client.newCall(request);

        exec.setProgress("Receiving response");
        // The call blocks until the response arrives; a network failure surfaces as an IOException
        // and fails the node.
        final var response = call.execute();

        // isSuccessful covers codes 200 to 299. A 404 with body "x" becomes an IOException with
        // the message "Encountered HTTP status 404: x", so the node fails with the server's text.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // #endregion
        // #region Output generation

        final var outTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{outTable};
        } else {
            return new PortObject[]{outTable, inObjects[0]};
        }

        // #endregion
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message asking the user to configure
        // the node, and the original message is dropped.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        final var outSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{outSpec};
        } else {
            return new PortObjectSpec[]{outSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is checked here, so loadValidatedSettingsFrom receives any settings, and missing
     * keys fall back to the defaults in the settings class.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {}

    // #region Helpers

    private String getResponseType() {
        return "";
    }

    // #endregion
}
