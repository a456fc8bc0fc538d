/*
 * Sends one PATCH call that cancels or reverts a campaign send job, then turns the reply into a
 * table. execute takes the server URL and interceptors from the config spec on the first input
 * port, or from the default spec when the node has no input port. It puts the job id into the path
 * and sends the body setting with a revision header. A successful reply is mapped by the chosen
 * response mapper, and any other status ends in an IOException. configure validates the settings
 * first and declares the same port layout as execute: the response table, then the unchanged
 * config port when one exists.
 */
package com.bratavan.nodes.klaviyo.operation.cancelcampaignsend;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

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
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

@SuppressWarnings("restriction")
class CancelCampaignSendNodeModel extends WebUINodeModel<CancelCampaignSendNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CancelCampaignSendNodeModel.class);
    
    protected CancelCampaignSendNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, CancelCampaignSendNodeSettings.class);
    }

    protected CancelCampaignSendNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, CancelCampaignSendNodeSettings.class);
    }
    
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final CancelCampaignSendNodeSettings modelSettings) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, inObjects is empty and index 0 cannot be read, so the built-in
        // default config is used. Otherwise the cast expects the first port to carry a
        // ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        
        final String serverUrl = configPortObjectSpec.getUrl();
        // The id is encoded before it replaces the {id} placeholder. replace substitutes every
        // occurrence, and this template has exactly one.
        final String path = "/api/campaign-send-jobs/{id}"
            .replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        // HttpUrl.parse returns null for a string it cannot read as an http or https URL, so
        // serverUrl plus path must form an absolute URL. No query parameters are added before
        // build.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
        final HttpUrl url = urlBuilder.build();
        // The body setting is sent as JSON. Without one, OkHttp still requires a non-null body for
        // PATCH, so an empty body with no media type is sent.
        final RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);
        
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // A fresh builder is made on every execution, so each run gets its own client with the
        // config's interceptors added before the logging one.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor, the logger sees the request as it goes on the wire, after any
        // interceptors added earlier. It redacts the Authorization value and writes bodies at
        // debug level.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        
        exec.setProgress("Sending request");
        requestBuilder.method("PATCH", requestBody);
        // header replaces any earlier value with the same name. This call sets no accept header.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // isSuccessful covers status codes 200 to 299. Passing inObjects[0] through keeps the
        // config available to downstream nodes.
        if (response.isSuccessful()) {
            final BufferedDataTable responseTable = modelSettings.getResponseMapper()
                    .getTable(exec, response, modelSettings.getResponseType());
            if (getNrInPorts() == 0) {
                return new PortObject[] { responseTable };
            } else {
                return new PortObject[] { responseTable, inObjects[0] };
            }
        } else {
            // For example, a 404 reply with body {"errors":[]} gives the message "Encountered HTTP
            // status 404: {"errors":[]}". An empty body leaves only the status part.
            var message = "Encountered HTTP status "+response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": "+bodyString;
            }
            throw new IOException(message);
        }
    }
    
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final CancelCampaignSendNodeSettings modelSettings) throws InvalidSettingsException {
        // Validation runs before any spec is built, so a missing id, revision or result format
        // stops configuration here.
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
}
