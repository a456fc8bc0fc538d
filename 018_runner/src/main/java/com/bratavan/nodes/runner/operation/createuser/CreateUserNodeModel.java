/*
 * Sends one POST of the JSON body from the settings to the base URL plus "/user" and turns the
 * reply into a table. execute takes the base URL and client interceptors from the config spec on
 * the optional first input port, or from ConfigPortObjectSpec.DEFAULT when the node has no input
 * port. It then builds an OkHttp client with debug logging, sends the request and fails on any
 * status that OkHttp does not count as successful. The settings supply the body, the Accept type
 * and the response mapper, and configure derives the same output layout from them, so the specs
 * match what execute returns. When an input port exists, its object is passed through as a second
 * output.
 */
package com.bratavan.nodes.runner.operation.createuser;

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

class CreateUserNodeModel extends WebUINodeModel<CreateUserNodeSettings> {

	@SuppressWarnings("hiding")
	private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateUserNodeModel.class);

	protected CreateUserNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, CreateUserNodeSettings.class);
	}

	protected CreateUserNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, CreateUserNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			CreateUserNodeSettings modelSettings) throws Exception {

		// Get base URL from config object
		ConfigPortObjectSpec configPortObjectSpec;
		// The node can be built with or without the config input port, and the port count decides
		// both where the URL comes from and how many outputs are returned.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String baseUrl = configPortObjectSpec.getUrl();

		// URL and parameters
		String path = "/user";
		// HttpUrl.parse gives null for a string that is not a well-formed http or https URL, so
		// such a base URL ends in a NullPointerException here and no request is sent.
		HttpUrl url = HttpUrl.parse(baseUrl + path).newBuilder().build();

		// Request body
		RequestBody body = RequestBody.create(new byte[] {}, null);
		body = RequestBody.create(modelSettings.body, MediaType.parse("application/json"));

		// Client
        var clientBuilder = (new OkHttpClient()).newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // As a network interceptor added after the config's interceptors, it logs the request as
        // sent, headers and bodies included, at debug level, with the Authorization value hidden.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
		logging.setLevel(HttpLoggingInterceptor.Level.BODY);
		logging.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(logging);
		OkHttpClient client = clientBuilder.build();

		// Request
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("POST", body);
		// The same media type is later given to the mapper, so the requested format and the parsed
		// format agree.
		requestBuilder.header("accept", modelSettings.getResponseType());
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");

		// Response
		Response response = call.execute();
		// Response check
		if (!response.isSuccessful()) {
			// Any status outside 200 to 299 aborts the node, e.g. a 409 with body {"error":"x"}
			// gives "Encountered HTTP status 409: {"error":"x"}", and an empty body leaves only
			// the status part.
			String reason = "Encountered HTTP status " + response.code();
			// try to get error body details if available:
			String bodyMessage = response.body().string();
			if (bodyMessage != null && !bodyMessage.isEmpty()) {
				reason += ": " + bodyMessage;
			}
			throw new IOException(reason);
		}

		// Table from response
		BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
				modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, CreateUserNodeSettings modelSettings)
			throws InvalidSettingsException {
		modelSettings.validateSettings();
		// Output spec
		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		// Must have the same shape as the array execute returns for the same port count.
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

}
