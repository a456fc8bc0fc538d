/*
 * Sends one PATCH request that updates a template universal content item by id and turns the reply
 * into a KNIME table. execute takes the server URL and interceptors from the optional config input
 * port, builds the URL from the id setting, and attaches the JSON body plus accept and revision
 * headers. A successful response goes to the response mapper chosen in the settings. configure
 * validates the settings and derives the same output spec from that mapper without any network
 * call. When an input port exists, its object or spec is passed through unchanged as the second
 * output.
 */
package com.bratavan.nodes.klaviyo.operation.updateuniversalcontent;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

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
 * The framework fills an UpdateUniversalContentNodeSettings instance and passes it to both execute
 * and configure.
 */
class UpdateUniversalContentNodeModel extends WebUINodeModel<UpdateUniversalContentNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateUniversalContentNodeModel.class);

    protected UpdateUniversalContentNodeModel(WebUINodeConfiguration configuration) {
        super(configuration, UpdateUniversalContentNodeSettings.class);
    }

    protected UpdateUniversalContentNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts, UpdateUniversalContentNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec, UpdateUniversalContentNodeSettings modelSettings) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the node uses ConfigPortObjectSpec.DEFAULT; otherwise the spec of the
		// first input is cast, so that port must carry a ConfigPortObjectSpec.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/template-universal-content/{id}";
		// Only the literal {id} placeholder is replaced, with the id passed through
		// Utils.encodeUrlPathComponent before it is joined to the server URL.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		
	    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

	    HttpUrl url = urlBuilder.build();

	    // The body setting is sent as JSON. OkHttp rejects PATCH without a request body, so an
	    // empty body with no media type is supplied when it is null.
	    RequestBody requestBody = modelSettings.body != null
	    		? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
	    		: RequestBody.create(new byte[0], null);

	    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		
		// The config spec adds its interceptors to the builder before the logging interceptor is
		// registered.
		configPortObjectSpec.addInterceptors(clientBuilder);
		
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
	    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
	    // BODY level writes headers and full request and response bodies to the debug log, with
	    // the Authorization header value redacted.
	    loggingInterceptor.redactHeader("Authorization");

	    // As a network interceptor it sees the request as sent on the wire, after application
	    // interceptors have run, so headers they add are logged too.
	    clientBuilder.addNetworkInterceptor(loggingInterceptor);
	    
		OkHttpClient client = clientBuilder.build();

	    Request.Builder requestBuilder = new Request.Builder();

	    requestBuilder.url(url);

	    exec.setProgress("Sending request");
	    
	    requestBuilder.method("PATCH", requestBody);
	    
		// Accept comes from getResponseType, the same value later given to the mapper, and the
		// revision header carries the revision setting.
		requestBuilder.header("accept", modelSettings.getResponseType());
	    requestBuilder.header("revision", String.valueOf(modelSettings.revision));

	    Request request = requestBuilder.build();
	    Call call = client.newCall(request);

	    exec.setProgress("Receiving response");
	    // execute blocks on the calling thread until the response arrives.
	    Response response = call.execute();
	    
	    // Any status outside 200 to 299 becomes an IOException holding the code and, if non-empty,
	    // the body text, e.g. "Encountered HTTP status 404: {...}".
	    if (!response.isSuccessful()) {
	        String message = "Encountered HTTP status " + response.code();
	        String bodyString = response.body().string();
	        if (bodyString != null && !bodyString.isEmpty()) {
	            message += ": " + bodyString;
	        }
	        throw new IOException(message);
	    }
		
		// Only a successful response reaches the mapper, which reads its body into the output
		// table.
		BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, UpdateUniversalContentNodeSettings modelSettings) throws InvalidSettingsException {
        // Validation runs first, so a missing id, revision or result format fails configure before
        // any spec is built.
        modelSettings.validateSettings();
		DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
    }
}
