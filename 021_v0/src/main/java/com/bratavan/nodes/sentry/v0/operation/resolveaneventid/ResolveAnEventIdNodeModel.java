/*
 * Sends one HTTP GET that resolves an event id within an organization and turns the JSON response
 * into a table. The server URL and any extra interceptors come from the configuration object on
 * the input port. The two ids fill the URL path, and the selected response mapper builds the
 * output table. configure validates the settings and publishes the mapper's table spec. execute
 * passes the incoming configuration object unchanged to the second output. A non-success HTTP
 * status stops execution with an IOException that carries the status and the body.
 */
package com.bratavan.nodes.sentry.v0.operation.resolveaneventid;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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

class ResolveAnEventIdNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ResolveAnEventIdNodeModel.class);
    
    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute; both ids start as
     * null, so configure fails until settings are loaded.
     */
    private final ResolveAnEventIdNodeSettings nodeSettings = new ResolveAnEventIdNodeSettings();


    protected ResolveAnEventIdNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        
        ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port, the built-in default configuration supplies the server URL; the
        // factory's createNodeModel always creates one input port, so the else branch applies
        // there.
        if (getNrInPorts() == 0) {
        	configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
        	configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        
        String serverUrl = configPortObjectSpec.getUrl();
        
        
        // determine path
        String path = "/api/0/organizations/{organization_id_or_slug}/eventids/{event_id}/";
        // Each id is encoded as a path component before substitution. For example, organization
        // acme and event abc123 give /api/0/organizations/acme/eventids/abc123/ when encoding
        // leaves them unchanged. String.valueOf would turn a null into the text "null", but
        // configure rejects null ids.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{event_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.eventId())));
        
    	// Plain concatenation, so a server URL ending in a slash produces a double slash before
    	// api.
    	String requestUrl = serverUrl + path;
    	
    	// HttpUrl.parse returns null for a malformed URL, so a bad server URL fails here with a
    	// NullPointerException.
    	HttpUrl.Builder urlBuilder = HttpUrl.parse(requestUrl).newBuilder();
    	HttpUrl url = urlBuilder.build();
    	
    	
    	RequestBody requestBody = null;
    	
    	// create client
    	OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    	// Interceptors from the configuration object are added to the builder before the logging
    	// interceptor.
    	configPortObjectSpec.addInterceptors(clientBuilder);
    	
        // At BODY level, full request and response bodies go to the debug log; as a network
        // interceptor it logs the request as sent on the wire.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();
    	
    	// build request
    	Request.Builder requestBuilder = new Request.Builder();
    	requestBuilder.url(url);
    	exec.setProgress("Sending request");
    	// GET is sent with a null body, which OkHttp requires for this method.
    	requestBuilder.method("GET", requestBody);
    	requestBuilder.header("accept", getResponseType());
    	
    	// build the actual request
    	Request request = requestBuilder.build();
    	
    	// make the request
    	Call call = client.newCall(request);
    	
    	// get the response
    	exec.setProgress("Receiving response");
    	// Blocking call; connection failures surface here as IOException.
    	Response response = call.execute();
    	
    	if (!response.isSuccessful()) {
    		String message = "Encountered HTTP status "+response.code();
    		// string() reads the whole error body. A 404 with body {"detail":"x"} becomes the
    		// message: Encountered HTTP status 404: {"detail":"x"}.
    		String bodyString = response.body().string();
			if (bodyString!=null && !bodyString.isEmpty()) {
				message = message + ": " + bodyString;
    		}
    		throw new IOException(message);
    	}

    	// transform to data table
    	BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        
    	// provide result
        if (getNrInPorts()==0) {
        	return new PortObject[] { responseTable };
        } else {
        	// The input configuration object leaves unchanged on the second port, so later nodes
        	// can reuse it.
        	return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        
    	try {
    		nodeSettings.validateSettings();
    	} catch (InvalidSettingsException e) {
    		// Any specific message is replaced with one generic prompt, so the user sees the same
    		// text whichever field is missing.
    		throw new InvalidSettingsException("Missing configuration – please configure the node.");
    	}
    	
    	// The spec depends only on the selected mapper, so the output columns are known before any
    	// request is made.
    	DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    	
    	if (getNrInPorts()==0) {
        	return new PortObjectSpec[] { responseSpec };
        } else {
        	// Passes the incoming configuration spec through, matching what execute returns.
        	return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // empty
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // empty
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
    	nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    	// Values are taken as stored; missing ones are reported later by configure.
    	nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // empty
    }
    
    /**
     * Single media type used both for the accept header and by the response mapper.
     */
    private String getResponseType() {
    	return "application/json";
    }
    
}
