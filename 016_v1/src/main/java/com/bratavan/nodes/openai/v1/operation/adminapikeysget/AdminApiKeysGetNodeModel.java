/*
 * Fetches one admin API key with an HTTP GET to "/organization/admin_api_keys/{key_id}" and turns
 * the JSON response into a table through the selected response mapper. The base URL and extra HTTP
 * interceptors come from a config port spec, read from input port 0 when the node has an input
 * port, otherwise from ConfigPortObjectSpec.DEFAULT. loadValidatedSettingsFrom fills nodeSettings,
 * configure validates it and publishes the mapper's table spec, and execute builds the URL and
 * client, sends the request and builds the table. When an input port exists, its object is passed
 * through unchanged as the second output.
 */
package com.bratavan.nodes.openai.v1.operation.adminapikeysget;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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
 * This is the model implementation of AdminApiKeysGet.
 */
class AdminApiKeysGetNodeModel extends NodeModel {
    
    // the logger instance
    private static final NodeLogger LOGGER = NodeLogger
            .getLogger(AdminApiKeysGetNodeModel.class);
        
    /**
     * Holds key id and result format; written only by loadValidatedSettingsFrom and read by
     * configure, execute and saveSettingsTo.
     */
    private final AdminApiKeysGetNodeSettings nodeSettings = new AdminApiKeysGetNodeSettings();
    
    /**
     * Constructor for the node model.
     * 
     * @param inPorts
     *            array with port types for input ports
     * @param outPorts
     *            array with port types for output ports
     */
    protected AdminApiKeysGetNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // The node may be built with zero or one input port; with zero, built-in defaults stand in
        // for the config.
        if (getNrInPorts() == 0) {
        	configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
        	configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }      
        String serverUrl = configPortObjectSpec.getUrl();        

        String path = "/organization/admin_api_keys/{key_id}";
        // The placeholder is replaced with the key id run through Utils.encodeUrlPathComponent, so
        // the id fills exactly the last path segment.
        path = path.replace("{key_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.keyId())));

        // Base URL and path are joined as plain strings; HttpUrl.parse returns null if the result
        // is not a valid http or https URL, and newBuilder then fails.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		final HttpUrl url = urlBuilder.build();
			
		// GET carries no body, and OkHttp's Request.Builder.method rejects a non-null body for
		// GET.
		RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Config interceptors are registered before the logging interceptor so the logged request
        // already includes whatever headers they add.
        configPortObjectSpec.addInterceptors(clientBuilder);
		
		// logging interceptor for debugging
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the log
		loggingInterceptor.redactHeader("Authorization");
		// As a network interceptor it logs the request as sent on the wire, at BODY level with
		// headers and bodies, through the debug logger.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
				
		OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		
		exec.setProgress("Sending request");
		String method = "GET";
		
		requestBuilder.method(method, requestBody);
		// Accept is taken from getResponseType so it always matches what the mapper is told to
		// parse.
		requestBuilder.header("accept", getResponseType());
						
		final Request request = requestBuilder.build();			
		final Call call = client.newCall(request);
		
		
		exec.setProgress("Receiving response");
		
		// Blocks until the response arrives; network failures surface as IOException and fail the
		// node.
		final Response response = call.execute();

		// check HTTP status code
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code() ;
			// The error body is read fully so the server's explanation becomes part of the failure
			// message.
			final String body = response.body().string();
			if(body != null && !body.isEmpty()) {
				message += ": " + body;
			}
			// Any non-2xx status ends execution here; no table is produced.
			throw new IOException(message);
		}								
		
		// fill output table
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// Output layout mirrors configure: the response table first, then the passed-through
		// config object when there is an input port.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
		
	}

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException{
        
    	// Any validation failure is replaced by one generic message telling the user to open the
    	// dialog.
    	try {
    		nodeSettings.validateSettings();
    	}catch(InvalidSettingsException e) {
    		throw new InvalidSettingsException("Missing configuration – please configure the node.");
    	}	
		
        // The table spec comes from the same mapper and response type that execute uses, so the
        // spec matches the executed output.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        		
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    	
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    	
    }
    

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // Writes whatever nodeSettings currently holds, defaults included if nothing was loaded
        // yet.
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // Missing keys fall back to defaults here; the empty validateSettings means checks happen
        // only in configure.
        nodeSettings.loadSettingsFrom(settings);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    	
    }
    

    
    /**
     * Single media type used both for the Accept header and for telling the mapper how to read the
     * body.
     */
    private String getResponseType() {
    	return "application/json";
    }    
}
