/*
 * Updates a web feed by id with one PATCH request and converts the reply to a KNIME table.
 * Connection settings and interceptors come from the config input port when there is one, or from
 * ConfigPortObjectSpec.DEFAULT otherwise. The id fills the path, and the body, accept and revision
 * headers come from the node settings. A non-2xx status stops execution with an IOException, while
 * a successful reply goes to the selected response mapper. configure validates the settings and
 * reports the mapper's table spec, and both methods forward the input port object or spec as a
 * second output when the port exists.
 */
package com.bratavan.nodes.klaviyo.operation.updatewebfeed;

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

class UpdateWebFeedNodeModel extends WebUINodeModel<UpdateWebFeedNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateWebFeedNodeModel.class);

    protected UpdateWebFeedNodeModel(WebUINodeConfiguration configuration) {
        super(configuration, UpdateWebFeedNodeSettings.class);
    }

    /**
     * With explicit port types, getNrInPorts later tells execute and configure whether a config
     * port is present.
     */
    protected UpdateWebFeedNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts, UpdateWebFeedNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec, UpdateWebFeedNodeSettings modelSettings) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			// The cast requires the first input to carry a ConfigPortObjectSpec.
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/web-feeds/{id}";
		// The {id} placeholder is filled with the id after Utils.encodeUrlPathComponent, then
		// appended to the server URL from the config spec.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		
	    HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

	    HttpUrl url = urlBuilder.build();

	    // The body setting is sent as JSON. OkHttp refuses PATCH with a null body, hence the empty
	    // body without a media type when it is null.
	    RequestBody requestBody = modelSettings.body != null
	    		? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
	    		: RequestBody.create(new byte[0], null);

	    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		
		// Interceptors from the config spec go on the builder ahead of the logging interceptor.
		configPortObjectSpec.addInterceptors(clientBuilder);
		
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
	    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
	    loggingInterceptor.redactHeader("Authorization");

	    // As a network interceptor, the logger records the request as sent, including headers
	    // added by application interceptors, at BODY level through LOGGER.debug, with the
	    // Authorization value redacted.
	    clientBuilder.addNetworkInterceptor(loggingInterceptor);
	    
		OkHttpClient client = clientBuilder.build();

	    Request.Builder requestBuilder = new Request.Builder();

	    requestBuilder.url(url);

	    exec.setProgress("Sending request");
	    
	    // The body built above is never null, since a null setting was replaced by an empty body.
	    requestBuilder.method("PATCH", requestBody);
	    
		requestBuilder.header("accept", modelSettings.getResponseType());
	    requestBuilder.header("revision", String.valueOf(modelSettings.revision));

	    Request request = requestBuilder.build();
	    Call call = client.newCall(request);

	    exec.setProgress("Receiving response");
	    Response response = call.execute();
	    
	    // isSuccessful covers codes 200 to 299; for any other code the body text, if present, is
	    // appended to the status, e.g. "Encountered HTTP status 400: {...}", and the IOException
	    // ends execution.
	    if (!response.isSuccessful()) {
	        String message = "Encountered HTTP status " + response.code();
	        String bodyString = response.body().string();
	        if (bodyString != null && !bodyString.isEmpty()) {
	            message += ": " + bodyString;
	        }
	        throw new IOException(message);
	    }
		
		// The mapper consumes the response body, with getResponseType as the expected content
		// type.
		BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			// Passing the input object through lets downstream nodes reuse the same config.
			return new PortObject[] { responseTable, inObjects[0] };
		}
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, UpdateWebFeedNodeSettings modelSettings) throws InvalidSettingsException {
        // Settings are validated before the spec is derived, so missing required values fail at
        // configure time.
        modelSettings.validateSettings();
		DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
    }
}
