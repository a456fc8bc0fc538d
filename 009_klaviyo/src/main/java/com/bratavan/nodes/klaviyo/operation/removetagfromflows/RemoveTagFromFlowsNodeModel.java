/*
 * Removes a tag from flows by sending one HTTP DELETE to /api/tags/{id}/relationships/flows and
 * turning the response into a KNIME table. configure validates the settings and declares the
 * output spec. execute takes the server URL and interceptors from the optional config input port,
 * or from the default config when there is none, then builds an OkHttp client, sends the request
 * and hands a successful response to the mapper chosen in the settings. When a config port exists
 * it is passed through as a second output, so configure and execute must agree on the port layout.
 */
package com.bratavan.nodes.klaviyo.operation.removetagfromflows;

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

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

@SuppressWarnings("restriction")
class RemoveTagFromFlowsNodeModel extends WebUINodeModel<RemoveTagFromFlowsNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(RemoveTagFromFlowsNodeModel.class);

	protected RemoveTagFromFlowsNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, RemoveTagFromFlowsNodeSettings.class);
	}

	/**
	 * The given port arrays set getNrInPorts, which execute and configure both use to choose
	 * between the default config and the first input.
	 */
	protected RemoveTagFromFlowsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, RemoveTagFromFlowsNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(
		final PortObject[] inObjects,
		final ExecutionContext exec,
		final RemoveTagFromFlowsNodeSettings modelSettings) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the built-in default config supplies URL and interceptors; otherwise
		// the first input's spec is cast, so that port must carry a ConfigPortObjectSpec.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
		}

		final String serverUrl = configPortObjectSpec.getUrl();

		// create path and map variables
		final String path = "/api/tags/{id}/relationships/flows".replace("{id}",
			Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		final HttpUrl url = urlBuilder.build();

		// The body setting is sent as JSON. Without it the DELETE is sent without a body; OkHttp
		// accepts a null body for DELETE.
		final RequestBody requestBody = modelSettings.body != null
				? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
				: null;

		// A fresh client is built on every execution, so interceptors never pile up across runs.
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

		configPortObjectSpec.addInterceptors(clientBuilder);

		// Logging is a network interceptor, so it records the request as it goes on the wire,
		// after any application interceptors added by the config spec have run.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// BODY level writes headers and bodies to the debug log; only the Authorization header
		// value is masked.
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final var client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();

		requestBuilder.url(url);

		exec.setProgress("Sending request");
		final String method = "DELETE";
		requestBuilder.method(method, requestBody);
		// header replaces any revision header already on this builder; the value comes straight
		// from the settings.
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		final var request = requestBuilder.build();

		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// Blocks the executing thread until the server answers or the call fails with an
		// IOException.
		final Response response = call.execute();

		// Any status outside 200–299 fails the node, with the response text appended when present,
		// for example "Encountered HTTP status 404: {...}".
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			final var bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message = message + ": " + bodyString;
			}
			throw new IOException(message);
		}

		// Only successful responses reach the mapper, which reads the response and builds the
		// output table.
		final var table = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { table };
		} else {
			// The config input is forwarded unchanged so downstream nodes can reuse the same
			// connection settings.
			return new PortObject[] { table, inObjects[0] };
		}

	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
		final RemoveTagFromFlowsNodeSettings modelSettings) throws InvalidSettingsException {
		// Runs first so a missing id, revision or result format stops the node before any spec is
		// produced.
		modelSettings.validateSettings();
		final var spec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { spec };
		} else {
			// Same order as execute's outputs: table spec first, then the passed-through config
			// spec.
			return new PortObjectSpec[] { spec, inSpecs[0] };
		}
	}
}
