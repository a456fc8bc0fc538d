/*
 * Sends an HTTP DELETE for one WhatsApp campaign to the server named by the incoming config port
 * and turns the response into a table. Settings reach a shared settings object through
 * loadValidatedSettingsFrom. configure checks them and derives the output specs from the chosen
 * response mapper. execute builds the URL from the campaign id, sends the call on an OkHttp client
 * that the config spec extends with its interceptors, and maps a successful response through the
 * same mapper. The config input object is forwarded to the second output so that later nodes can
 * reuse it.
 */
package com.bratavan.nodes.brevo.v3.operation.deletewhatsappcampaign;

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
 * This is the model implementation of DeleteWhatsAppCampaign.
 * Delete a WhatsApp campaign Id
 *
 */
class DeleteWhatsAppCampaignNodeModel extends NodeModel {

    // the logger instance
    private static final NodeLogger LOGGER = NodeLogger
            .getLogger(DeleteWhatsAppCampaignNodeModel.class);


    /**
     * Holds the campaign id and result format that configure, execute and the settings save and
     * load methods all read or write.
     */
    private final DeleteWhatsAppCampaignNodeSettings nodeSettings = new DeleteWhatsAppCampaignNodeSettings();


    protected DeleteWhatsAppCampaignNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the built-in default config spec supplies the server URL and
        // interceptors, and only the table is returned below.
        if (getNrInPorts()==0) {
            configPortObjectSpec=ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/whatsappCampaigns/{campaignId}";
        // The id is turned into text and path-encoded before substitution. For campaignId 42, the
        // string parsed next is the server URL followed by /whatsappCampaigns/42.
        path = path.replace("{campaignId}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.campaignId())));

        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();

        // The DELETE is sent without a body, which OkHttp accepts for this method.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec's interceptors are added first, and the logging interceptor is added
        // after them.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs full requests and responses, bodies included, at debug level through the node
        // logger, and redacts the value of the api-key header in that output.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any non-2xx status fails the node with an IOException. The body is appended after a
        // colon only when it is non-empty, so a 404 with an empty body gives just "Encountered
        // HTTP status 404".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Only successful responses reach this point. The mapper builds the table using the same
        // response type string as configure, so the table matches the announced spec.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts()==0) {
            return new PortObject[] {responseTable};
        } else {
            // The input config object is forwarded unchanged as the second output.
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Any validation failure is replaced by this one generic message, so the specific
            // reason is not shown to the user.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the selected mapper, and a stored format that matches no mapper
        // makes getResponseMapper throw NoSuchElementException here.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts()==0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // Nothing to do here
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // Values are taken as stored, because validateSettings checks nothing. Missing keys fall
        // back to the settings class defaults, and checking happens later in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * @return the response type passed to the response mapper
     */
    private String getResponseType() {
        // This empty type is handed to the mapper in both configure and execute.
        return "";
    }

}
