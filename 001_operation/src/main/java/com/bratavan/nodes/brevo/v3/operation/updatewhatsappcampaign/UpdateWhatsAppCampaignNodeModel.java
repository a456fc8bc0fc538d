/*
 * A KNIME model that sends one HTTP PUT to replace a WhatsApp campaign and turns the reply into a
 * table. configure checks the settings and asks the chosen response mapper for the output table
 * spec. execute builds the URL from the configuration's server URL and the campaign id, sends the
 * JSON body through an OkHttp client built with the configuration's interceptors, and has the same
 * mapper convert the response. Each method also passes the configuration input through as a second
 * output.
 */
package com.bratavan.nodes.brevo.v3.operation.updatewhatsappcampaign;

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

class UpdateWhatsAppCampaignNodeModel extends NodeModel {

    /**
     * Used only by the HTTP logging interceptor, which writes at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateWhatsAppCampaignNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom; configure and execute read the current values from
     * here.
     */
    private final UpdateWhatsAppCampaignNodeSettings nodeSettings = new UpdateWhatsAppCampaignNodeSettings();

    protected UpdateWhatsAppCampaignNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // Falls back to the default configuration spec when the node is set up with no input port;
        // with the factory's single input, the else branch reads the spec of the incoming port
        // object.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/whatsappCampaigns/{campaignId}";
        // The id is encoded before it replaces the placeholder, so campaign id 42 gives
        // "/whatsappCampaigns/42".
        path = path.replace("{campaignId}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.campaignId())));
        HttpUrl parsedUrl = HttpUrl.parse(serverUrl + path);
        HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();
        HttpUrl url = urlBuilder.build();
        RequestBody requestBody = RequestBody.create(new byte[0],null);

        // The body setting is sent verbatim with an application/json media type.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // The logging interceptor logs headers and bodies; redactHeader keeps the api-key header
        // value out of the log.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        // It is added after the configuration's interceptors, so as a later network interceptor it
        // sees any headers those add.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("PUT", requestBody);

        Request request = requestBuilder.build();

        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // A synchronous call that blocks until the response arrives or the client times out.
        Response response = call.execute();

        // isSuccessful covers codes 200 to 299. For any other code, for example 404 with a JSON
        // error body, the message becomes "Encountered HTTP status 404: " followed by that body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }

            throw new IOException(message);
        }

        // The mapper chosen by the result format setting reads the response and builds the output
        // table.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output array must match the port count: the table alone, or the table followed by
        // the input object unchanged.
        if (getNrInPorts() == 0) {
            return new PortObject[] {
                responseTable
            };
        } else {
            return new PortObject[] {
                responseTable,
                inObjects[0]
            };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // The specific validation message is replaced by a generic prompt to configure the
            // node.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // The spec comes from the same mapper execute uses, so the declared and produced tables
        // agree.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {
                responseSpec
            };
        } else {
            return new PortObjectSpec[] {
                responseSpec,
                inSpecs[0]
            };
        }
    }

    /**
     * The value is passed to both getSpec and getTable.
     */
    private String getResponseType() {
        return "";
    }

    /**
     * The node keeps no state beyond its settings, so there is nothing to load or save here.
     */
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
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

}
