/*
 * Posts the JSON body from the settings to the /user/reset-password path of the configured server
 * and maps the reply to a table. The server and interceptors come from a ConfigPortObjectSpec on
 * the first input port, or from the default configuration when the node has none. The request asks
 * for application/json through its accept header, and the same response type is handed to the
 * mapper chosen in the settings. That mapper builds the table spec in configure and the table in
 * execute. A reply outside 2xx becomes an IOException; otherwise the table is returned, followed
 * by the passed-through input port object when one exists.
 */
package com.bratavan.nodes.runner.operation.resetpassword;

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
 * This is the model implementation of ResetPassword.
 */
class ResetPasswordNodeModel extends WebUINodeModel<ResetPasswordNodeSettings> {

    /**
     * Receives the header log lines at debug level from the interceptor built in execute.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(ResetPasswordNodeModel.class);

    /**
     * Port layout comes from the configuration; getNrInPorts later decides whether a config input
     * and a pass-through output exist.
     */
    protected ResetPasswordNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, ResetPasswordNodeSettings.class);
    }

    /**
     * An empty inPorts array makes execute use the default configuration.
     */
    protected ResetPasswordNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    	super(inPorts, outPorts, ResetPasswordNodeSettings.class);
    }    

    /** {@inheritDoc} */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final ResetPasswordNodeSettings modelSettings)
            throws Exception {

    	ConfigPortObjectSpec configPortObjectSpec; 
    	// No input port means no spec to read, so the default configuration supplies the URL and
    	// interceptors.
    	if (getNrInPorts() == 0) {
    		configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    	} else {
    		// A spec of any type other than ConfigPortObjectSpec on the first port fails this cast
    		// with a ClassCastException.
    		configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    	} 
    	
    	final String serverUrl = configPortObjectSpec.getUrl();
    	final String path = "/user/reset-password";
        // The path is joined to the server URL as plain text; HttpUrl.parse returns null for an
        // invalid http or https URL, which makes newBuilder throw a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();
        
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The body text from the settings is sent unchanged with a JSON media type.
        requestBody = RequestBody.create(modelSettings.body,
                MediaType.parse("application/json"));
    	
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Configuration interceptors must be added before build, which takes the builder's
		// interceptor list at that point.
		configPortObjectSpec.addInterceptors(clientBuilder);
		
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(s -> LOGGER.debug(s));
        // bodies carry the new password and the token, so only headers are logged
	    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
	    // Even at header level, the Authorization value is replaced in the log.
	    loggingInterceptor.redactHeader("Authorization");
	    // As a network interceptor it logs the headers as actually sent, including any added by
	    // application interceptors.
	    clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // Asks the server for application/json, the same type the mapper is told to expect when it
        // reads the reply.
        requestBuilder.header("accept", modelSettings.getResponseType());

        final Request request = requestBuilder.build();
        
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response headers arrive; network failures and timeouts surface here as
        // an IOException.
        final Response response = call.execute();
        // Codes 200 to 299 pass. For a 400 with body bad token the message is Encountered HTTP
        // status 400: bad token; an empty body leaves only the status part.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
		// The mapper chosen by Result Format turns the response into the output table, reading it
		// as application/json.
		final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // Table first, then the unchanged config port object, in the same order as the specs from
        // configure.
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
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, ResetPasswordNodeSettings modelSettings) throws InvalidSettingsException {
    	// Rejects a missing result format before getResponseMapper is used.
    	modelSettings.validateSettings();
		// Same mapper and response type as execute, so the announced table layout matches the
		// produced one.
		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };            
        } else {
            // The input spec is passed through unchanged as the second output spec.
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };            
        }
    }
}
