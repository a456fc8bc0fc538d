/*
 * Runs one GET request for a single campaign and turns the JSON response into a data table. The
 * server URL and client interceptors come from the configuration spec on the input port. The
 * campaign id and result format come from the shared settings object, which the framework fills
 * through loadValidatedSettingsFrom. configure checks those settings and derives the output spec
 * from the selected response mapper, while execute sends the request. Both methods return the
 * table first and pass the input configuration through as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getwhatsappcampaign;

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

class GetWhatsAppCampaignNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetWhatsAppCampaignNodeModel.class);
    private final GetWhatsAppCampaignNodeSettings nodeSettings = new GetWhatsAppCampaignNodeSettings();

    protected GetWhatsAppCampaignNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec; 
        // With the factory's single input port, the spec always comes from the input object; the
        // DEFAULT spec is used only when there are no input ports.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/whatsappCampaigns/{campaignId}";
        // The id is turned into a string and encoded as a path segment, so campaign id 42 gives
        // "/whatsappCampaigns/42", which is appended to the configured server URL.
        path = path.replace("{campaignId}",
            Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.campaignId())));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration spec are added before the logging interceptor is
        // attached.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // As a network interceptor, the logger writes full request and response bodies to debug
        // output while masking the api-key header value.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMsg -> LOGGER.debug(logMsg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request"); 

        // requestBody stays null because OkHttp rejects a body on a GET request.
        requestBuilder.method("GET", requestBody);
    
        // The accept header and the mapper use the same media type, so the table is built from the
        // format that was requested.
        requestBuilder.header("accept", getResponseType()); 
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // A non-2xx status becomes an IOException that carries the status code and any response
        // body text, which fails the node.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String responseBody = response.body().string(); 
            if (responseBody != null && !responseBody.isEmpty()) {
                message += ": " + responseBody; 
            }
            throw new IOException(message);
        }
        // The mapper reads the response body and builds the output table; its spec must match what
        // configure returned for the same response type.
        final BufferedDataTable responseTable =
            nodeSettings.getResponseMapper().getTable(exec, response, getResponseType()); 

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }
    
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation failure is replaced by one generic message that asks the user to
            // configure the node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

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

    /**
     * JSON is the only media type, and both configure and execute use it.
     */
    private String getResponseType() {
        return "application/json"; 
    }

}
