/*
 * Runs one GET request against a REST endpoint for a single event-appearance card and turns the
 * response into a KNIME table. Connection details come from an optional config input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port, and every request parameter comes
 * from the settings object that the framework fills through the settings hooks. configure checks
 * the required settings and predicts the output spec from the chosen response mapper. execute
 * builds the URL, client and request, then hands the response to that same mapper. When an input
 * port exists, its object is passed through unchanged as a second output.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupeventappearancessinglecard;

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

/**
 * This is the model implementation of "Lookup Event Appearances Single Card".
 */
class LookupEventAppearancesSingleCardNodeModel extends NodeModel {
    /**
     * Receives the HTTP traffic that the interceptor built in execute logs at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupEventAppearancesSingleCardNodeModel.class);
    
    /**
     * One settings instance is shared by configure, execute and the settings hooks, and
     * loadValidatedSettingsFrom overwrites its fields in place.
     */
    private final LookupEventAppearancesSingleCardNodeSettings nodeSettings = new LookupEventAppearancesSingleCardNodeSettings();
    
    protected LookupEventAppearancesSingleCardNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // The number of input ports is fixed at construction, so this check, the one in the return
        // below and the one in configure always agree on the port layout.
        ConfigPortObjectSpec configPortObjectSpec;
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        }
        else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        
        // Build request URL
        String path = "/entities/event_appearances/{entity_id}/cards/{card_id}";
        // Each placeholder is replaced by its encoded value; a null id would become the text
        // "null" through String.valueOf, but configure rejects null or empty ids before execute
        // runs.
        path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
        path = path.replace("{card_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.cardId())));
        // HttpUrl.parse returns null for a string it cannot parse, so a malformed server URL ends
        // in an exception on this line.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Optional parameters are added only when their enabled flag is set, and in this fixed
        // order; for example, with only order enabled and set to "x", the URL ends in ?order=x.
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
        // limit defaults to 0, but it is only sent when its flag is on, so the default never
        // reaches the server by itself.
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        HttpUrl url = urlBuilder.build();
        
        // Build request body
        RequestBody requestBody = null;
        
        // Build client for the request
        OkHttpClient.Builder clientBuilder = (new OkHttpClient()).newBuilder();
        // Lets the config port attach its own interceptors to the builder before the logging
        // interceptor is added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Add logging interceptor
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> { LOGGER.debug(message); });
        // BODY level logs headers and full bodies, so the user-key header is redacted before
        // anything reaches the log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("X-cb-user-key");
        // As a network interceptor it logs the request as it is actually sent on the wire.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        
        // Call the REST resource      
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // GET is paired with a null body because OkHttp does not allow a GET request to carry one.
        requestBuilder.method("GET", requestBody);
        // Asks for the same media type that configure and the mapper below use, so the predicted
        // spec and the parsed table agree.
        requestBuilder.header("accept", this.getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // The call blocks until the response arrives, so the progress messages are set before it
        // rather than during it.
        Response response = call.execute();
        // A non-2xx status becomes an IOException carrying the code and any body text; for status
        // 404 with an empty body the message is just "Encountered HTTP status 404".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper chosen by the result format setting reads the successful response into the
        // output table.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());
        
        if (this.getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        }
        catch (final InvalidSettingsException e) {
            // Every validation failure, whichever field caused it, is reported with this one
            // generic message, and the original message is dropped.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec comes from the same mapper that execute uses, so downstream nodes see the
        // columns before the node runs.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(this.getResponseType());
        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * Nothing is kept between runs, so there is no state to load, save or reset.
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // no internals
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // no internals
    }
    
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Left empty so that settings with missing required values still load; the required-value
     * checks run in configure instead.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // do not validate, especially not missing required input
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // no internals to reset
    }
    
    /**
     * Single source for the media type used in the accept header, the table spec and the response
     * parsing.
     */
    private String getResponseType() {
        return "application/json";
    }
}
