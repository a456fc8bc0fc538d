/*
 * Sends one HTTP GET for a single card of an IPO entity and turns the JSON reply into a table. The
 * server URL and client interceptors come from the input config spec. The path is filled with the
 * entity and card ids, and each optional query parameter is added only when its enabled flag is
 * set. A non-success status raises an IOException carrying the status code and any body text.
 * Otherwise the chosen response mapper builds the output table, and the input config object is
 * passed through on the second port. configure validates the settings and announces the mapper's
 * table spec before execution.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupipossinglecard;

import com.bratavan.nodes.crunchbase.v4.Utils;
import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObjectSpec;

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

class LookupIPOsSingleCardNodeModel extends NodeModel {
    
    private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupIPOsSingleCardNodeModel.class);
    
    /**
     * A separate instance from the dialog's; it is filled only through loadValidatedSettingsFrom.
     */
    private final LookupIPOsSingleCardNodeSettings nodeSettings = new LookupIPOsSingleCardNodeSettings();
    
    protected LookupIPOsSingleCardNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }
    
    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // The factory always creates one input port, so with it the else branch runs and DEFAULT
        // is used only for a port-less model.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
                
        /*
         * Determine the URI path, query parameters and body data
         */
        
        String path = "/entities/ipos/{entity_id}/cards/{card_id}";
        // Each id is passed through Utils.encodeUrlPathComponent before it replaces its
        // placeholder. String.valueOf turns a null setting into the text "null".
        path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
        path = path.replace("{card_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.cardId())));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each optional parameter is appended only when its flag is set. For example, with only
        // limit enabled at 50, the URL ends in "?limit=50"; addQueryParameter handles the
        // encoding.
        if (nodeSettings.cardFieldIdsEnabled()) {
            urlBuilder.addQueryParameter("card_field_ids", String.valueOf(nodeSettings.cardFieldIds()));
        }
        if (nodeSettings.afterIdEnabled()) {
            urlBuilder.addQueryParameter("after_id", String.valueOf(nodeSettings.afterId()));
        }
        if (nodeSettings.beforeIdEnabled()) {
            urlBuilder.addQueryParameter("before_id", String.valueOf(nodeSettings.beforeId()));
        }
        if (nodeSettings.orderEnabled()) {
            urlBuilder.addQueryParameter("order", String.valueOf(nodeSettings.order()));
        }
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        final HttpUrl url = urlBuilder.build();
        
        /*
         * Execute and return result
         */
        
                        
        final RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its interceptors before the logging interceptor is attached below.
        configPortObjectSpec.addInterceptors(clientBuilder);
        
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                logMessage -> LOGGER.debug(logMessage));
        // BODY level logs headers and full bodies, but only at debug level through the node
        // logger.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The value of this header is masked in the log output.
        loggingInterceptor.redactHeader("X-cb-user-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header and the mapper below use the same type from getResponseType, so they
        // always agree.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        
        final Call call = client.newCall(request);
        
        exec.setProgress("Receiving response");
        // Synchronous call; it blocks the node's execution thread until the response arrives or
        // fails.
        final Response response = call.execute();
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // The error body is read once, as text, so it can be included in the exception
            // message.
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        
        // The mapper consumes the successful response body and builds the output table inside the
        // execution context.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // Output order matches the factory: table first, then the unchanged input config object.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] } ;
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation failure is replaced by this generic message, so the detailed cause is
            // not shown to the user.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        
        // The table spec comes from the mapper, so downstream nodes learn the columns before
        // execution.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
    
    /**
     * No internal state is kept between runs, so there is nothing to load or save here.
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException { }
    
    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException { }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }
    
    /**
     * No checks are made here; settings are validated later, in configure.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException { }
    
    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
    }
    
    @Override
    protected void reset() { }
               
    /**
     * Fixed to JSON for both the accept header and the mapper calls.
     */
    private String getResponseType() {
        return "application/json";
    }
            
}
