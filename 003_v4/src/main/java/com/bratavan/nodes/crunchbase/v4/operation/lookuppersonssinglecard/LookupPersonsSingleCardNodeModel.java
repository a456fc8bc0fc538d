/*
 * Runs one GET request and turns its response into a KNIME table. The server URL and HTTP
 * interceptors come from the configuration port's spec. The entity and card ids are encoded into
 * the path, and each optional query parameter is added only when its enabled flag is set. The
 * response goes through the chosen response mapper, and the input configuration is forwarded
 * unchanged on the second port. configure validates the settings and derives the output specs
 * without contacting the server.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookuppersonssinglecard;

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

class LookupPersonsSingleCardNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupPersonsSingleCardNodeModel.class);
    
    /**
     * Filled by loadValidatedSettingsFrom, then read by configure and execute.
     */
    private final LookupPersonsSingleCardNodeSettings nodeSettings;
    
    /**
     * Constructor for the node model.
     * 
     * @param inPorts The input ports.
     * @param outPorts The output ports.
     */
    protected LookupPersonsSingleCardNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        
        nodeSettings = new LookupPersonsSingleCardNodeSettings();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port there is no spec to read, so the built-in DEFAULT configuration
        // supplies the server URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
         String serverUrl = configPortObjectSpec.getUrl();
         
         // parameters (including path parameters)
         String path = "/entities/people/{entity_id}/cards/{card_id}";
         // Each placeholder is replaced by its path-encoded value. String.valueOf turns a null id
         // into the text "null". For example, entity id "abc" gives
         // "/entities/people/abc/cards/{card_id}" before the card id is substituted.
         path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(
             nodeSettings.entityId())));
         
         path = path.replace("{card_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.cardId())));
         
        // HttpUrl.parse returns null for a string that is not an http or https URL. serverUrl must
        // therefore carry a scheme and host, or newBuilder on the next line throws
        // NullPointerException.
        HttpUrl url = HttpUrl.parse(serverUrl + path);
        HttpUrl.Builder urlBuilder = url.newBuilder();
        // Only enabled options become query parameters, and addQueryParameter percent-encodes
        // their values. With only limit enabled and set to 10, the URL ends in "?limit=10".
        if (nodeSettings.cardFieldIdsEnabled()) {
            urlBuilder.addQueryParameter("card_field_ids", String.valueOf(
                nodeSettings.cardFieldIds()));
        }
        if (nodeSettings.afterIdEnabled()) {
            urlBuilder.addQueryParameter("after_id", String.valueOf(
                nodeSettings.afterId()));
        }
        if (nodeSettings.beforeIdEnabled()) {
            urlBuilder.addQueryParameter("before_id", String.valueOf(
                nodeSettings.beforeId()));
        }
        if (nodeSettings.orderEnabled()) {
            urlBuilder.addQueryParameter("order", String.valueOf(
                nodeSettings.order()));
        }
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(
                nodeSettings.limit()));
        }        
        url = urlBuilder.build();

        // body parameters
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration's interceptors are added to the client before the logger.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // This is a network interceptor, so it logs each request and response as they go over the
        // wire, with full bodies at debug level.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(s -> LOGGER.debug(s));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Redacting replaces the value of this header in the log output, so the logged request
        // does not show it.
        loggingInterceptor.redactHeader("X-cb-user-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
      
        OkHttpClient client = clientBuilder.build();
        
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // The body stays null, because OkHttp rejects a request body for GET.
        requestBuilder.method("GET", requestBody);
        // The same media type is later handed to the mapper, so the requested format and the
        // parsed format match.
        requestBuilder.header("accept", getResponseType());
        
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives or the call fails with an IOException.
        Response response = call.execute();
        
        // Any status outside 200–299 fails execution with an IOException that carries the status
        // code and, when the body is non-empty, the body text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper saved from the dialog decides how the response becomes the output table.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            // Forwarding the input configuration lets downstream nodes reuse the same server
            // settings.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message, and the original message is
        // discarded.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        
        // The output spec depends only on the mapper and the response type, so it is known before
        // any request is sent.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            // The config output's spec is the input's spec, matching the object that execute
            // forwards unchanged.
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {

        // nothing to load
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {

        // nothing to save
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // Writes whatever nodeSettings currently holds, without validating it here.
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {

            // validation is deferred to the configure() method
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // Loads the settings unchecked, because validation happens in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {

    }


    /**
     * This fixed JSON media type serves both as the accept header and as the format the mapper
     * reads.
     */
    private String getResponseType() {
        return "application/json";
    }
}
