/*
 * Sends one POST to the flows path of the configured server, optionally asking for extra flow
 * fields through query parameters, and turns the reply into a KNIME table. execute takes
 * connection settings from the optional first input port or from the default. It builds an OkHttp
 * client with their interceptors plus a debug logger, then sends the body with accept and revision
 * headers. A successful response goes to the mapper chosen in the settings. When an input port
 * exists, configure and execute both add the input config spec as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.createflow;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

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
 * Node model that sends a POST request to the Klaviyo flows endpoint.
 */
class CreateFlowNodeModel extends WebUINodeModel<CreateFlowNodeSettings> {
	
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateFlowNodeModel. class);

    protected CreateFlowNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, CreateFlowNodeSettings.class);
    }

    protected CreateFlowNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, CreateFlowNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final CreateFlowNodeSettings modelSettings) throws Exception {
        
    	// Without input ports the default connection is used; otherwise the spec on port 0 is cast
    	// to ConfigPortObjectSpec.
    	ConfigPortObjectSpec configPortObjectSpec;
    	if (getNrInPorts() == 0) {
    		configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    	} else {
    		configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    	}

    	final var serverUrl = configPortObjectSpec.getUrl();

        var path = "/api/flows";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Each selected value becomes its own repeated parameter, so ["definition"] gives
        // ?additional-fields[flow]=definition; when the flag is off, the stored list is ignored
        // even if it has entries.
        if (modelSettings.additionalFieldsFlowEnabled) {
            Arrays.stream(modelSettings.additionalFieldsFlow).forEach(value -> {
                urlBuilder.addQueryParameter("additional-fields[flow]", value.text);
            });
        }

        var url = urlBuilder.build();
        // A null body is sent as an empty payload without a content type; any other text is
        // labelled application/json.
        final var requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);
        var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs headers and bodies at debug level with Authorization masked; as a network
        // interceptor it logs the request as sent, after application interceptors.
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
        // The accept value and the type given to the mapper come from the same getResponseType
        // call, so the requested and parsed formats match.
        requestBuilder.header("accept",modelSettings.getResponseType());
        requestBuilder.header("revision",String.valueOf(modelSettings.revision));

        var request = requestBuilder.build();
       
        var call = client.newCall(request);

        exec.setProgress("Receiving response");
        var response = call.execute();
        // Statuses outside 200–299 stop the node with an IOException holding the code and any
        // non-empty error body, e.g. "Encountered HTTP status 400: {...}".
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
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final CreateFlowNodeSettings modelSettings)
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
