/*
 * Sends one GET request for the IDs of the lists linked to a tag and turns the response into a
 * KNIME table. configure checks the settings and takes the output spec from the chosen response
 * mapper. execute reads the server URL and interceptors from the optional config input, or from a
 * default when the node has no input port. It fills the tag id into the path, sends the accept and
 * revision headers, raises an IOException on a non-success status and otherwise maps the response.
 * When an input port exists, its object is passed through as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getlistidsfortag;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.HttpUrl;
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

class GetListIdsForTagNodeModel extends WebUINodeModel<GetListIdsForTagNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetListIdsForTagNodeModel.class);

	protected GetListIdsForTagNodeModel(WebUINodeConfiguration configuration) {
		super(configuration, GetListIdsForTagNodeSettings.class);
	}

	protected GetListIdsForTagNodeModel(PortType[] inTypes, PortType[] outTypes) {
		super(inTypes, outTypes, GetListIdsForTagNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec, GetListIdsForTagNodeSettings modelSettings) throws Exception {
		// With no input port, ConfigPortObjectSpec.DEFAULT supplies the URL and interceptors;
		// otherwise the first input's spec is cast, so that port must carry a
		// ConfigPortObjectSpec.
		var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
		var serverUrl = configPortObjectSpec.getUrl();
		// use the specification and the user settings to compose request details
		var path = "/api/tags/{id}/relationships/lists";
		// The id is encoded as a single path segment before it replaces the placeholder;
		// validateSettings in configure rejects a null or empty id.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		var url = urlBuilder.build();
		// GET carries no body, so null is passed to method() below.
		RequestBody requestBody = null;
		// configure the HTTP client
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// This is a network interceptor added after the config interceptors, so it logs the
		// request as sent, with their headers, except that the authorization value is redacted.
		// BODY level also writes full bodies to the debug log.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		var client = clientBuilder.build();
		// prepare the request
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		// submit the request
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// set the response type
		requestBuilder.header("accept", modelSettings.getResponseType());
		// set the revision
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		var request = requestBuilder.build();
		var call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the response headers arrive; network failures surface here as exceptions
		// that abort the node.
		var response = call.execute();
		// handle error
		if (!response.isSuccessful()) {
			var errorMessage = "Encountered HTTP status " + response.code();
			// The body is read once into a string so it can go into the error message; for
			// example, a 404 with a JSON body gives "Encountered HTTP status 404: {...}".
			var body = response.body().string();
			if (body != null && !body.isEmpty()) {
				errorMessage += ": " + body;
			}
			throw new IOException(errorMessage);
		}
		// The mapper is picked by resultFormat and gets the same media type that was sent as the
		// accept header.
		var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
		// The output count mirrors the input count, and configure builds its spec array the same
		// way.
		return getNrInPorts() == 0 ? new PortObject[] { responseTable } : new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, GetListIdsForTagNodeSettings modelSettings) throws InvalidSettingsException {
		// Validating here reports an empty id or revision before any request is sent.
		modelSettings.validateSettings();
		var spec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		return getNrInPorts() == 0 ? new PortObjectSpec[] { spec } : new PortObjectSpec[] { spec, inSpecs[0] };
	}
}
