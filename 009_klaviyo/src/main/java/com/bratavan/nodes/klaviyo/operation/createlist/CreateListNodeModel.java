/*
 * Creates a list by sending one POST request to the service's lists endpoint and turning the reply
 * into a data table. Connection settings come from the optional first input port, or from a
 * built-in default when the node has no input. configure and execute return the same port layout:
 * the response table first and, when an input exists, that input passed through unchanged.
 */
package com.bratavan.nodes.klaviyo.operation.createlist;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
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

class CreateListNodeModel extends WebUINodeModel<CreateListNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateListNodeModel.class);

	protected CreateListNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, CreateListNodeSettings.class);
	}

	protected CreateListNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, CreateListNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final CreateListNodeSettings modelSettings) throws Exception {
		// With no input port the default connection is used; otherwise the first input must carry
		// a ConfigPortObjectSpec, and any other spec type fails the cast.
		final ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		// Build URL
		var urlBuilder = HttpUrl.parse(configPortObjectSpec.getUrl() + "/api/lists").newBuilder();
		// The config URL gets "/api/lists" appended; if the joined text is not a valid HTTP URL,
		// HttpUrl.parse returns null and newBuilder throws a NullPointerException.
		final HttpUrl url = urlBuilder.build();
		// Build request body
		final RequestBody requestBody;
		// A null body still produces an empty, untyped payload, because OkHttp rejects a POST
		// without a request body.
		requestBody = modelSettings.body != null
				? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
				: RequestBody.create(new byte[0], null);
		// Start building HTTP client
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Add interceptors from the config port
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Log HTTP request/response
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		// As a network interceptor it logs the request after the config interceptors have changed
		// it, including bodies at debug level, with the Authorization value hidden.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		// Start building request
		final okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
		requestBuilder.url(url);
		// Send request
		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		// accept asks for the same response type the mapper later parses, and revision is sent as
		// the decimal text of the setting.
		requestBuilder.header("accept", modelSettings.getResponseType());
			requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		final okhttp3.Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		// Wait for response from server
		exec.setProgress("Receiving response");
		// Blocks until the server answers or the call fails with an IOException.
		final okhttp3.Response response = call.execute();
		// Handle server response
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			// The error body, when present, is appended to the message; for example, a 404 with an
			// empty body gives just "Encountered HTTP status 404".
			final var body = response.body().string();
			if (body != null && !body.isEmpty()) {
				message += ": " + body;
			}
			throw new IOException(message);
		}
		final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
				modelSettings.getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		// The input is passed on as the second output so later nodes can reuse the same
		// connection.
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final CreateListNodeSettings modelSettings)
			throws InvalidSettingsException {
		// Make sure that all required inputs are available
		modelSettings.validateSettings();
		// The spec comes from the response mapper and the response type alone, so it is known
		// before any request is sent.
		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

}
