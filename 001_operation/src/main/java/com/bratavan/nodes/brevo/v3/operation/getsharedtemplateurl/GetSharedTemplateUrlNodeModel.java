/*
 * Fetches the shared URL of an email campaign. It builds a GET request from the configured
 * campaign id and sends it through OkHttp, using the server URL and interceptors from the incoming
 * configuration spec. The selected response mapper then turns the JSON reply into a table.
 * configure validates the settings and reports the table spec from the same mapper, plus the
 * pass-through configuration spec. Both methods read one shared settings object, which
 * loadValidatedSettingsFrom fills. No internal state is saved or loaded.
 */
package com.bratavan.nodes.brevo.v3.operation.getsharedtemplateurl;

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

class GetSharedTemplateUrlNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetSharedTemplateUrlNodeModel.class);

    private final GetSharedTemplateUrlNodeSettings nodeSettings = new GetSharedTemplateUrlNodeSettings();

    protected GetSharedTemplateUrlNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
    
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default configuration spec is used; otherwise the incoming
        // object's spec supplies the server URL and the client interceptors.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        
        String path = "/emailCampaigns/{campaignId}/sharedUrl";
        
        // The id is path-encoded before substitution. Example: campaign id 42 gives
        // /emailCampaigns/42/sharedUrl.
        path = path.replace("{campaignId}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.campaignId())));
        
        // The path is appended to the server URL as plain text before parsing. If the combined
        // string is not a valid HTTP URL, parse returns null and newBuilder throws a
        // NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        

        HttpUrl url = urlBuilder.build();

        // OkHttp rejects a GET that carries a body, so the body must stay null.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration's interceptors are registered before the logging interceptor is added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        
        // Logs full bodies at debug level with the api-key header masked. As a network interceptor
        // it records the request as actually sent.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header and the response mapping below both use the media type from
        // getResponseType.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // A blocking call on the executing thread; network failures surface as IOException.
        Response response = call.execute();

        // A non-2xx status fails the node with a message such as "Encountered HTTP status 404",
        // followed by ": " and the body text when the body is non-empty.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        
        // The table comes first, then the input configuration object, forwarded unchanged for
        // downstream nodes.
        if (this.getNrInPorts() == 0) {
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
            // Any validation error is replaced by one generic message asking the user to configure
            // the node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec uses the same mapper and media type as execute, so the configured and executed
        // tables agree.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        
        if (this.getNrInPorts() == 0) {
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
    protected void saveSettingsTo(NodeSettingsWO settings) {

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {

    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {

        // Loads straight into the shared settings object that configure and execute read.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {

    }

    /**
     * The single media type used for both the accept header and response mapping.
     */
    private String getResponseType() {

        return "application/json";
    }

}
