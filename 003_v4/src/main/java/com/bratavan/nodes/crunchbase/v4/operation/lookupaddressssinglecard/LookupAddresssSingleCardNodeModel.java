/*
 * Runs the lookup as one HTTP GET. The base URL comes from the config port spec, and the entity
 * and card ids are substituted into the path. Each optional query parameter is appended only when
 * its enabled flag is set. The OkHttp client gets its interceptors from the config spec and adds a
 * debug logging interceptor. A non-success status becomes an IOException carrying the status code
 * and body, and a success is turned into a table by the selected response mapper. configure
 * validates the settings and derives the output spec from the same mapper and response type, so
 * the two outputs agree.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupaddressssinglecard;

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
 * <code>NodeModel</code> for the "LookupAddresssSingleCard" Node.
 * Look up single card for a address.
 *
 */
class LookupAddresssSingleCardNodeModel extends NodeModel {
    
    private final static NodeLogger LOGGER = NodeLogger.getLogger(LookupAddresssSingleCardNodeModel.class);

    /**
     * configure and execute both read this settings object, which loadValidatedSettingsFrom fills.
     */
    private final LookupAddresssSingleCardNodeSettings nodeSettings = new LookupAddresssSingleCardNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected LookupAddresssSingleCardNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     * @throws IOException 
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the DEFAULT config spec supplies the server URL. Otherwise the spec
        // of the config object on port 0 supplies it.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        
        String serverUrl = (configPortObjectSpec).getUrl();
        String path = "/entities/addresses/{entity_id}/cards/{card_id}";
    
        
        	// path parameter
        	{
        		// Each id is path-encoded with Utils.encodeUrlPathComponent before it replaces its
        		// placeholder in the template.
        		path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
        	}
        	
        	// path parameter
        	{
        		path = path.replace("{card_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.cardId())));
        	}
        	

        // The base URL and the filled path are joined as plain strings. Query parameters are added
        // through the builder, which encodes them.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
        
        
        // query parameter
        if (nodeSettings.cardFieldIdsEnabled()) {
            urlBuilder.addQueryParameter("card_field_ids", String.valueOf(nodeSettings.cardFieldIds()));
        }
        
        // query parameter
        if (nodeSettings.afterIdEnabled()) {
            urlBuilder.addQueryParameter("after_id", String.valueOf(nodeSettings.afterId()));
        }
        
        // query parameter
        if (nodeSettings.beforeIdEnabled()) {
            urlBuilder.addQueryParameter("before_id", String.valueOf(nodeSettings.beforeId()));
        }
        
        // query parameter
        if (nodeSettings.orderEnabled()) {
            urlBuilder.addQueryParameter("order", String.valueOf(nodeSettings.order()));
        }
        
        // query parameter
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        
        
        
        HttpUrl url = urlBuilder.build();

        // The body stays null because OkHttp rejects a non-null request body for GET.
        RequestBody requestBody = null;


        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its interceptors first. The logging interceptor is then added as a
        // network interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((logMessage) -> {
            LOGGER.debug(logMessage);
        });
        // The BODY level logs headers and bodies at debug level, and redactHeader masks the
        // X-cb-user-key value in those log lines.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("X-cb-user-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        
        
        // header parameter
        {
            exec.setProgress("Sending request");

            requestBuilder.method("GET", requestBody);
            // The accept header uses getResponseType, the same value passed to the mapper, so the
            // requested format and the parsed format match.
            requestBuilder.header("accept", getResponseType());
        }
        
        Request request = requestBuilder.build();

        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // The call runs synchronously and blocks until the response arrives.
        Response response = call.execute();

        if (!response.isSuccessful()) {
            // For example, a 404 response with a non-empty body gives "Encountered HTTP status
            // 404: " followed by that body.
            String errorMessage = "Encountered HTTP status " + response.code();

            String body = response.body().string();

            if (body != null && !body.isEmpty()) {
                errorMessage += ": " + body;
            }

            throw new IOException(errorMessage);
        }

        BufferedDataTable responseTable = nodeSettings.getResponseMapper()
                .getTable(exec, response, getResponseType());
        
        
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            // The input config object is returned unchanged on the second output port.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by a generic "please configure" message, and the
            // original message is dropped.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException(
                    "Missing configuration \u2013 please configure the node.");
        }

        // The output spec comes from the mapper with the same response type that execute uses.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec, };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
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
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    
    /**
     * There is a single fixed response type. It is used for both the accept header and the
     * mapper's table and spec.
     */
    private String getResponseType() {
        return "application/json";
    }
    
}
