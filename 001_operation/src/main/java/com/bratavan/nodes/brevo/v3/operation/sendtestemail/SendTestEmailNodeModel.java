/*
 * Sends a test email for a campaign as a synchronous HTTP POST and turns the reply into a table.
 * execute takes the server URL and request interceptors from the incoming config spec, fills the
 * URL-encoded campaign id into the path template, and posts the stored JSON body. A non-2xx status
 * fails with an IOException; otherwise the selected ResponseMapper converts the response.
 * configure asks the same mapper for the output spec. Both methods forward the config input
 * unchanged as a second output, and settings reach both through nodeSettings, which
 * loadValidatedSettingsFrom fills.
 */
package com.bratavan.nodes.brevo.v3.operation.sendtestemail;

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

class SendTestEmailNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SendTestEmailNodeModel.class);

    /**
     * Model-side settings; it starts at defaults and is overwritten by loadValidatedSettingsFrom,
     * so execute and configure always see the last loaded values.
     */
    private final SendTestEmailNodeSettings nodeSettings = new SendTestEmailNodeSettings();

    protected SendTestEmailNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }
    
    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // The spec, not the port object's content, carries the server URL and the interceptor
            // setup used below.
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();

        String fullPath = "/emailCampaigns/{campaignId}/sendTest";
        // The id is encoded before substitution; with id 42 the template becomes
        // "/emailCampaigns/" plus the encoded form of "42" plus "/sendTest", appended straight
        // onto serverUrl.
        fullPath = fullPath.replace("{campaignId}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.campaignId())));
        
        // HttpUrl.parse returns null for a string that is not a valid http or https URL, so a
        // malformed server URL ends here with a NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + fullPath).newBuilder();
        

        HttpUrl url = urlBuilder.build();
        RequestBody requestBody = RequestBody.create(new byte[] {}, null);

        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
        
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Config-supplied interceptors go on before the logging interceptor is added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        // As a network interceptor, it logs the request as actually sent, after the interceptors
        // above, at debug level with full bodies. The api-key header value is redacted from the
        // log.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the response arrives; connection failures surface as IOException from this
        // call.
        Response response = call.execute();

        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // The whole error body is read into the message, so the node error shows both the
            // status and the server's explanation.
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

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
        } catch (final InvalidSettingsException e) {
            // Any validation failure is replaced by one generic message, which tells an
            // unconfigured node to be set up before it runs.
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
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Validation is left to configure, so settings that load here can still fail later, when the
     * node is configured.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    	/*
    	 * nothing to do here (@see: #configure)
    	 */
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {

        return "";

    }
}
