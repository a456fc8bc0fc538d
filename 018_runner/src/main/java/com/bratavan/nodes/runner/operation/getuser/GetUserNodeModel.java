/*
 * Fetches one user record with an HTTP GET and turns the reply into a KNIME table. configure
 * checks the settings and returns the spec that the chosen response mapper predicts. execute then
 * takes the server URL and interceptors from the optional config input, sends the request through
 * OkHttp and hands a successful reply to that same mapper, so the spec and the table agree.
 */
package com.bratavan.nodes.runner.operation.getuser;

import com.bratavan.nodes.runner.Utils;
import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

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

class GetUserNodeModel extends WebUINodeModel<GetUserNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetUserNodeModel.class);

	protected GetUserNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetUserNodeSettings.class);
	}

	protected GetUserNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, GetUserNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final GetUserNodeSettings modelSettings) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port the built-in default config is used; otherwise the first input's
		// spec must be a ConfigPortObjectSpec or the cast throws.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		var serverUrl = configPortObjectSpec.getUrl();

		var path = "/user/{id}";
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

		var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		var url = urlBuilder.build();

		// OkHttp refuses a body on GET, so the body stays null.
		RequestBody requestBody = null;
		var clientBuilder = new OkHttpClient().newBuilder();

		configPortObjectSpec.addInterceptors(clientBuilder);

		// As a network interceptor added after the config's own, it logs full headers and bodies
		// at debug level with the Authorization value masked.
		var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		var client = clientBuilder.build();
		var requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", modelSettings.getResponseType());
		var request = requestBuilder.build();

		var call = client.newCall(request);

		exec.setProgress("Receiving response");
		var response = call.execute();

		// A status outside 200 to 299 fails the node: a 404 with body "gone" yields "Encountered
		// HTTP status 404: gone", and an empty body leaves only the status.
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();

			var bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}

			throw new IOException(message);
		}

		var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

		// The outputs line up with configure by index: the table comes first, then the config
		// input passed through when the node has one.
		return getNrInPorts() == 0 ? new PortObject[] { responseTable }
				: new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetUserNodeSettings modelSettings)
			throws InvalidSettingsException {
		modelSettings.validateSettings();

		var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

		return getNrInPorts() == 0 ? new PortObjectSpec[] { responseSpec }
				: new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

}
