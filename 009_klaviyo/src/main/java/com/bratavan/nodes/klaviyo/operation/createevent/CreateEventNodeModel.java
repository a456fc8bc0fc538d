/*
 * Sends one POST to the events path of the configured server and turns the reply into a KNIME
 * table. execute takes the connection settings from the optional first input port, or from the
 * default when there is none. It builds an OkHttp client with those settings' interceptors plus a
 * debug logger, then sends the body from the settings with a revision header. A successful
 * response goes to the mapper chosen in the settings. With an input port, configure and execute
 * both add the config spec as a second output, so their arrays keep the same shape.
 */
package com.bratavan.nodes.klaviyo.operation.createevent;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

/**
 * Node model that sends a POST request to the Klaviyo events endpoint.
 */
class CreateEventNodeModel extends WebUINodeModel<CreateEventNodeSettings> {
	
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateEventNodeModel. class);

    protected CreateEventNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, CreateEventNodeSettings.class);
    }

    protected CreateEventNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, CreateEventNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final CreateEventNodeSettings modelSettings) throws Exception {
        
    	// With no input ports the node uses the default connection; otherwise the spec on port 0
    	// is cast to ConfigPortObjectSpec, and the cast throws for any other spec type.
    	ConfigPortObjectSpec configPortObjectSpec;
    	if (getNrInPorts() == 0) {
    		configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    	} else {
    		configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    	}

    	final var serverUrl = configPortObjectSpec.getUrl();

        var path = "/api/events";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        var url = urlBuilder.build();
        // A null body becomes an empty payload with no content type, so the POST is still sent;
        // any non-null text is labelled application/json.
        final var requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);
        var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs full headers and bodies at debug level with the Authorization value masked; as a
        // network interceptor it logs the request as sent, after application interceptors have
        // run.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        var client = clientBuilder.build();
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST",requestBody);
        // The revision text goes out as a header; configure rejects a null or empty revision
        // through validateSettings.
        requestBuilder.header("revision",String.valueOf(modelSettings.revision));

        var request = requestBuilder.build();
       
        var call = client.newCall(request);

        exec.setProgress("Receiving response");
        var response = call.execute();
        // Any status outside 200–299 stops the node: a 404 with body {"errors":[]} gives
        // "Encountered HTTP status 404: {"errors":[]}", and an empty body leaves only the status
        // part.
        if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			var bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

        final var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
        	return new PortObject[] { responseTable };
        }
        
    	return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final CreateEventNodeSettings modelSettings)
            throws InvalidSettingsException {
        /*
         * Validates the settings and computes the output specs from them and the input spec (inSpecs).
         */
    	modelSettings.validateSettings();

        final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        
        if (getNrInPorts() == 0) {
        	return new PortObjectSpec[] { responseSpec };
        }
        
    	return new PortObjectSpec[] { responseSpec, inSpecs[0] };        
    }
}
