/*
 * Sends one GET request to /api/lists, with optional query parameters, and maps the response into
 * a KNIME table. execute takes the server URL and interceptors from the optional config input, or
 * from a default when there is no input port. It adds each query parameter only when its Enabled
 * flag is set, sends the accept and revision headers and raises an IOException on a non-success
 * status. configure validates the settings and derives the output spec from the chosen mapper.
 * When an input port exists, its object is passed through as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getlists;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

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

class GetListsNodeModel extends WebUINodeModel<GetListsNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetListsNodeModel.class);

	protected GetListsNodeModel(WebUINodeConfiguration configuration) {
		super(configuration, GetListsNodeSettings.class);
	}

	protected GetListsNodeModel(PortType[] inTypes, PortType[] outTypes) {
		super(inTypes, outTypes, GetListsNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec, GetListsNodeSettings modelSettings) throws Exception {
		var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
		var serverUrl = configPortObjectSpec.getUrl();
		// use the specification and the user settings to compose request details
		var path = "/api/lists";
		var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each selected entry adds its own repeated parameter; for example, entries "name" and
		// "created" give fields[flow]=name and fields[flow]=created.
		if (modelSettings.fieldsFlowEnabled) {
			Arrays.stream(modelSettings.fieldsFlow).forEach(value -> urlBuilder.addQueryParameter("fields[flow]", value.text));
		}
		if (modelSettings.fieldsListEnabled) {
			Arrays.stream(modelSettings.fieldsList).forEach(value -> urlBuilder.addQueryParameter("fields[list]", value.text));
		}
		if (modelSettings.fieldsTagEnabled) {
			Arrays.stream(modelSettings.fieldsTag).forEach(value -> urlBuilder.addQueryParameter("fields[tag]", value.text));
		}
		// Sent as a single value; String.valueOf turns a null value into the text "null".
		if (modelSettings.filterEnabled) {
			urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
		}
		if (modelSettings.includeEnabled) {
			Arrays.stream(modelSettings.include).forEach(value -> urlBuilder.addQueryParameter("include", value.text));
		}
		// Only one request is made per execution, so the cursor selects which single page comes
		// back.
		if (modelSettings.pageCursorEnabled) {
			urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
		}
		if (modelSettings.sortEnabled) {
			urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
		}
		var url = urlBuilder.build();
		// GET carries no body, so null is passed to method() below.
		RequestBody requestBody = null;
		// configure the HTTP client
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Added as a network interceptor after the config interceptors, so it logs the request as
		// sent. BODY level writes full bodies to the debug log, and the Authorization value is
		// redacted.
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
		var response = call.execute();
		// handle error
		if (!response.isSuccessful()) {
			var errorMessage = "Encountered HTTP status " + response.code();
			// The body is read once into a string so it can go into the error message; for
			// example, a 400 with a JSON body gives "Encountered HTTP status 400: {...}".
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
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, GetListsNodeSettings modelSettings) throws InvalidSettingsException {
		// Validating here reports missing required values before any request is sent.
		modelSettings.validateSettings();
		var spec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		return getNrInPorts() == 0 ? new PortObjectSpec[] { spec } : new PortObjectSpec[] { spec, inSpecs[0] };
	}
}
