/*
 * Fetches the profile linked to one event from a REST API and turns the HTTP response into a KNIME
 * table. configure validates the settings and predicts the table spec through the settings'
 * response mapper. execute builds the URL from the connection spec and the event id, sends one
 * synchronous GET with debug logging, and passes the response to the same mapper. Both methods
 * shape their output the same way: with no input port only the table is produced, otherwise the
 * incoming connection object is forwarded as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getprofileidforevent;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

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
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class GetProfileIdForEventNodeModel extends WebUINodeModel<GetProfileIdForEventNodeSettings> {

	/**
	 * Receives the wire log from the HTTP logging interceptor at debug level, so headers and
	 * bodies only appear when debug logging is enabled.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetProfileIdForEventNodeModel.class);

	protected GetProfileIdForEventNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetProfileIdForEventNodeSettings.class);
	}

	protected GetProfileIdForEventNodeModel(final PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts, GetProfileIdForEventNodeSettings.class);
	}

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
    		final GetProfileIdForEventNodeSettings modelSettings) throws Exception {

        // configuration parameters
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the node uses ConfigPortObjectSpec.DEFAULT, so the base URL and
        // interceptors come from that default instead of from an upstream node.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        
        // URL (excluding parameters)
        String requestUrl = configPortObjectSpec.getUrl() 
        	+ "/api/events/{id}/relationships/profile";
        // The id goes through Utils.encodeUrlPathComponent before it replaces the {id}
        // placeholder, so it is inserted as a single path part of the events URL.
        requestUrl = requestUrl.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        
        // URL with parameters
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(requestUrl).newBuilder();
        // No query parameters are added, so the URL is just the parsed string; HttpUrl.parse
        // returns null for text that is not an http or https URL, which makes the previous line
        // throw a NullPointerException.
        HttpUrl url = urlBuilder.build();
        
        // set the method type
        RequestBody requestBody = null;
        
        // add (optional) the interceptors (e.g. for authentication)
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors supplied by the connection spec, such as authentication, are registered on
        // the builder before the logger.
        configPortObjectSpec.addInterceptors(clientBuilder);
            
        // set logging 
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor the logger sees the request as it goes out, including headers
        // added by earlier interceptors; only the Authorization value is masked, while the
        // revision header and full bodies are still written.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
        // create request
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // OkHttp rejects a request body for GET, so requestBody has to stay null here.
        requestBuilder.method("GET", requestBody);
        
        // add (optional) header parameters
        requestBuilder.header("accept", modelSettings.getResponseType());
        // accept carries the response type that the mapper later uses to read the body, and
        // revision is sent as its String.valueOf text.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        
        // invoke the API call
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // execute blocks until the server answers; connection failures surface as an IOException
        // thrown out of this method.
        Response response = call.execute();
        
        // handle exception
        if (!response.isSuccessful()) {
        	String message = "Encountered HTTP status " + response.code();
        	// The error body is read and appended to the message. For example, status 404 with
        	// body {"errors":[]} becomes "Encountered HTTP status 404: {"errors":[]}"; an empty
        	// body leaves only the status text.
        	String errorMessage = response.body().string();
        	if (errorMessage != null && !errorMessage.isEmpty()) {
        		message += ": " + errorMessage;
        	}
			throw new IOException(message);
		}
        
        // map the response body to a table
        BufferedDataTable responseTable = modelSettings.getResponseMapper().
        		getTable(exec, response, modelSettings.getResponseType());
        
        // return formatted output
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            // Forwarding inObjects[0] lets later nodes reuse the same connection; this order must
            // match the spec array returned by configure.
            return new PortObject[] { 
            		responseTable, inObjects[0] };
        }
        
    }

    /**
     * Validation errors from validateSettings surface as InvalidSettingsException and stop
     * configuration before any request can be sent.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, 
    		final GetProfileIdForEventNodeSettings modelSettings) throws InvalidSettingsException {
    	
    	// validate settings
    	modelSettings.validateSettings();
    	
    	// create output table spec
    	DataTableSpec responseSpec = modelSettings.getResponseMapper().
        		getSpec(modelSettings.getResponseType());
        
        // return result
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            // The spec array mirrors execute's output, with the mapper's spec for the table first
            // and the incoming connection spec passed on unchanged.
            return new PortObjectSpec[] { 
            		responseSpec, inSpecs[0] };
        }
        
    }

}
