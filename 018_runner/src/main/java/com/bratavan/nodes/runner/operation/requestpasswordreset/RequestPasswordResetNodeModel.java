/*
 * Sends one POST to the /user/request-password-reset path of a configured server and turns the
 * reply into a table. The server URL and interceptors come from a ConfigPortObjectSpec on the
 * first input port, or from the default configuration when the node has no input port. The JSON
 * body and the response mapper both come from the settings, and the same mapper builds the table
 * spec in configure and the table in execute. A reply outside the 2xx range becomes an
 * IOException. When an input port exists, its object is passed through unchanged as the second
 * output, so configure and execute must list their ports in the same order.
 */
package com.bratavan.nodes.runner.operation.requestpasswordreset;

import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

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

/**
 * This is the model implementation of RequestPasswordReset.
 */
class RequestPasswordResetNodeModel extends WebUINodeModel<RequestPasswordResetNodeSettings> {

    /**
     * Receives the HTTP log lines at debug level through the logging interceptor built in execute.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(RequestPasswordResetNodeModel.class);

    /**
     * The port layout comes from the configuration; execute and configure later read the port
     * count through getNrInPorts to decide whether a config input and a pass-through output exist.
     */
    protected RequestPasswordResetNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, RequestPasswordResetNodeSettings.class);
    }

    /**
     * With an empty inPorts array the node falls back to the default configuration in execute.
     */
    protected RequestPasswordResetNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    	super(inPorts, outPorts, RequestPasswordResetNodeSettings.class);
    }    

    /** {@inheritDoc} */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final RequestPasswordResetNodeSettings modelSettings)
            throws Exception {

    	ConfigPortObjectSpec configPortObjectSpec; 
    	// With no input port there is no spec to read, so the built-in default configuration
    	// supplies the URL and interceptors.
    	if (getNrInPorts() == 0) {
    		configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    	} else {
    		// The first input is expected to carry a ConfigPortObjectSpec; a spec of any other
    		// type fails this cast with a ClassCastException.
    		configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    	} 
    	
    	final String serverUrl = configPortObjectSpec.getUrl();
    	final String path = "/user/request-password-reset";
        // The path is joined to the configured URL as plain text. HttpUrl.parse returns null for a
        // string that is not a valid http or https URL, so a malformed server URL fails here with
        // a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();
        
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The settings' body text is sent as it is, labelled as JSON; it is not parsed or checked
        // here.
        requestBody = RequestBody.create(modelSettings.body,
                MediaType.parse("application/json"));
    	
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The configuration adds its interceptors to this builder before build is called; the
		// client takes its interceptor list from the builder at build time.
		configPortObjectSpec.addInterceptors(clientBuilder);
		
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(s -> LOGGER.debug(s));
	    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
	    loggingInterceptor.redactHeader("Authorization");
	    // As a network interceptor it sees each request as sent on the wire, after application
	    // interceptors have run. It logs headers and bodies at debug level and hides the
	    // Authorization value.
	    clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);

        final Request request = requestBuilder.build();
        
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response headers arrive; a connection failure or timeout surfaces here
        // as an IOException.
        final Response response = call.execute();
        // isSuccessful holds only for codes 200 to 299. A 404 whose body reads not found gives
        // Encountered HTTP status 404: not found; with an empty body only the status part remains.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
		// The mapper picked by the Result Format setting reads the response. For this node the
		// response type passed along is the empty string.
		final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // The table always comes first, then the unchanged config port object, which matches the
        // specs that configure returns.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };            
        } else {
            return new PortObject[] { responseTable, inObjects[0] };            
        }
    }

    /**
     * {@inheritDoc}
     * @throws InvalidSettingsException 
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, RequestPasswordResetNodeSettings modelSettings) throws InvalidSettingsException {
    	// Validation runs first so that a missing result format is reported before
    	// getResponseMapper is asked for a mapper.
    	modelSettings.validateSettings();
		// Uses the same mapper and response type as execute, so the table layout announced at
		// configure time matches the table that is produced.
		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };            
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };            
        }
    }
}
