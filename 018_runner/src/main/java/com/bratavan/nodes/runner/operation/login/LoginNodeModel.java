/*
 * Sends a JSON POST to the server's /user/login path and turns the reply into the node's output
 * table. execute gets the server URL and client interceptors from the connected config port, or
 * from the default spec when the node has no input port. It then builds an OkHttp client with
 * header logging and hands a successful response to the response mapper chosen in the settings.
 * configure makes no network call: it validates the settings and returns the mapper's table spec,
 * using the same port layout that execute returns.
 */
package com.bratavan.nodes.runner.operation.login;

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

class LoginNodeModel extends WebUINodeModel<LoginNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(LoginNodeModel.class);

	protected LoginNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, LoginNodeSettings.class);
	}

	protected LoginNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, LoginNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final LoginNodeSettings modelSettings) throws Exception {
		// With zero input ports the node falls back to the default config; otherwise port 0 must
		// carry a ConfigPortObjectSpec, since the cast fails on any other spec.
		final var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
				: (ConfigPortObjectSpec) inObjects[0].getSpec();
		final String serverUrl = configPortObjectSpec.getUrl();

		String path = "/user/login";
		// The path is appended as plain text, so a base ending in /api gives .../api/user/login,
		// while a base ending in a slash gives a doubled slash; the base must be an http or https
		// URL, because parse returns null for anything else.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();

		RequestBody body = RequestBody.create(new byte[0], null);

		// The body goes out exactly as typed in the settings, labelled as JSON, with no check that
		// it parses.
		body = RequestBody.create(modelSettings.body, MediaType.parse("application/json"));

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
        // It is added as a network interceptor after the config port's interceptors, so it logs
        // headers at debug level as they go on the wire, including any headers those interceptors
        // set.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // request and response bodies carry credentials and tokens, so only headers are logged
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // Authorization values are masked in the log while all other headers are printed.
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

		var requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("POST", body);
		// The accept header and the mapper below take the same type from the settings, so the
		// server is asked for the format the mapper parses.
		requestBuilder.header("accept", modelSettings.getResponseType());
		Request request = requestBuilder.build();

		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		Response response = call.execute();
		// Any status outside 200–299 fails the node with an IOException that carries the code and,
		// when it is non-empty, the server's error body, e.g. "Encountered HTTP status 401:
		// {...}".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status "+response.code();
			final var bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// Only a successful response reaches the mapper, which builds the output table from it.
		final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
				modelSettings.getResponseType());

		// With an input port, the config object is passed through unchanged as a second output,
		// matching the specs that configure returns.
		return (getNrInPorts() == 0) ? new PortObject[] { responseTable } : new PortObject[] {responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final LoginNodeSettings modelSettings)
			throws InvalidSettingsException {
		// Rejects an empty result format before the mapper lookup, which throws if no mapper
		// matches.
		modelSettings.validateSettings();

		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

		// Mirrors execute: either the table spec alone, or the table spec followed by the incoming
		// config spec.
		return (getNrInPorts() == 0) ? new PortObjectSpec[] { responseSpec } : new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}
}
