/*
 * Sends a GET request to the server's "/user" endpoint and turns the reply into a KNIME table. The
 * base URL and client interceptors come from the config port spec, or from the default spec when
 * the node has no input port. Query parameters are added only for settings whose enabled flag is
 * on, and the exchange is logged at debug level. The settings object supplies the accept header
 * and the mapper that builds the table, and configure asks the same mapper for the output spec so
 * both paths agree.
 */
package com.bratavan.nodes.runner.operation.listusers;

import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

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

/**
 * This is the model implementation of ListUsers. 
 * List users
 *
 */
class ListUsersNodeModel extends WebUINodeModel<ListUsersNodeSettings> {

	/**
     * NodeLogger instance
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListUsersNodeModel.class);
	
	protected ListUsersNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, ListUsersNodeSettings.class);
    }

    protected ListUsersNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, ListUsersNodeSettings.class);
    }
    
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final ListUsersNodeSettings modelSettings)
            throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the built-in default config is used; otherwise the first input's spec
        // must be a ConfigPortObjectSpec or the cast fails.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = ((ConfigPortObjectSpec)inObjects[0].getSpec());
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        
        final String path = "/user";
        
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each optional parameter is sent only when its checkbox is on; the builder encodes
        // values, so sort "-email" gives "?sort=-email".
        if (modelSettings.qEnabled) {
        	urlBuilder.addQueryParameter("q", String.valueOf(modelSettings.q));
        }
        if (modelSettings.confirmedEnabled) {
        	urlBuilder.addQueryParameter("confirmed", String.valueOf(modelSettings.confirmed));
        }
        if (modelSettings.sortEnabled) {
        	urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
        }
       	final HttpUrl url = urlBuilder.build();
       	
        final RequestBody requestBody = null;
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec registers its own interceptors on the builder before the logging
        // interceptor is added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
        // BODY level logs headers and full bodies, so large responses appear in full in the debug
        // log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
        var client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // OkHttp rejects a body on GET, which is why the request body stays null.
        requestBuilder.method("GET", requestBody);
        
        requestBuilder.header("accept", modelSettings.getResponseType());

        var request = requestBuilder.build();
        
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        
        final Response response = call.execute();
        

        // A non-2xx status becomes an IOException carrying the code and, when present, the body
        // text, e.g. "Encountered HTTP status 404: not found".
        if (!response.isSuccessful()) {
        	var message = "Encountered HTTP status "+response.code();
        	var bodyString = response.body().string();
        	if (bodyString != null && !bodyString.isEmpty()) {
        		message += ": " + bodyString;
        	}
            throw new IOException(message);
        }

        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        
        // The port count must match configure: a second output passes the config input through
        // unchanged.
        if (getNrInPorts() == 0) {
        	return new PortObject[] {responseTable};
        } else {
        	return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    /**
     * Runs before execute; validation and the mapper's spec let downstream nodes see the columns
     * without a request.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final ListUsersNodeSettings modelSettings)
            throws InvalidSettingsException {
    	modelSettings.validateSettings();
        
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        
        if (getNrInPorts() == 0) {
        	return new PortObjectSpec[] {responseSpec};
        } else {
        	return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }
    
}
