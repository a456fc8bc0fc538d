/*
 * Creates a template by sending one HTTP POST to the configured server's /api/templates path and
 * turning the reply into a KNIME table. configure validates the settings and asks the chosen
 * response mapper for the output spec. execute builds an OkHttp client from the optional config
 * port and sends the body setting as JSON with accept and revision headers. It then maps a
 * successful response with that same mapper. With an input port, the port object is passed on
 * unchanged as a second output, so the result is either the table alone or the table followed by
 * the config.
 */
package com.bratavan.nodes.klaviyo.operation.createtemplate;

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

/**
 * WebUINodeModel loads a CreateTemplateNodeSettings instance and hands it to both configure and
 * execute, so the two always see the same field values.
 */
class CreateTemplateNodeModel extends WebUINodeModel<CreateTemplateNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateTemplateNodeModel.class);

	protected CreateTemplateNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, CreateTemplateNodeSettings.class);
	}

	protected CreateTemplateNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
		super(inPortTypes, outPortTypes, CreateTemplateNodeSettings.class);
	}

	/**
	 * Without an input port, ConfigPortObjectSpec.DEFAULT supplies the server URL and
	 * interceptors. Otherwise the spec on port 0 is cast to that type, so the port must carry it.
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final CreateTemplateNodeSettings modelSettings) throws Exception {

		// Get config port spec
		final var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT :
				(ConfigPortObjectSpec) inObjects[0].getSpec();

		// Create URL
		String serverUrl = configPortObjectSpec.getUrl();
		String pathTemplate = "/api/templates";
		var urlBuilder = HttpUrl.parse(serverUrl + pathTemplate).newBuilder();

		// Build request body
		HttpUrl url = urlBuilder.build();
		// The body setting is sent as JSON. Without one, OkHttp still rejects a POST without a body,
		// so an empty body with no content type is sent.
		RequestBody requestBody = modelSettings.body != null
				? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
				: RequestBody.create(new byte[0], (okhttp3.MediaType) null);

		// Create client
		var clientBuilder = new OkHttpClient().newBuilder();
		// Config interceptors are added as application interceptors. The logging one is a network
		// interceptor, so it sees the request after they have run, including any headers they add.
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Logs whole request and response bodies at debug level. The value of the Authorization
		// header is hidden in that log.
		HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		httpLoggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(httpLoggingInterceptor);
		OkHttpClient client = clientBuilder.build();

		// Create request
		var requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		
		// Set request method and body
		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		
		// Set request headers
		requestBuilder.header("accept", modelSettings.getResponseType());
		// String.valueOf would send the text null for a null revision, but configure rejects a
		// null or empty revision first.
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
				
		// Execute request
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// A blocking call on the node's thread. Network failures come out of here as IOException
		// and fail the node.
		Response response = call.execute();

		// Handle response
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			// string() consumes the body, which is fine here because the method throws right
			// after. A status such as 404 with body {"errors":[]} gives the message "Encountered
			// HTTP status 404: {"errors":[]}".
			String responseBody = response.body().string();
			if (responseBody != null && !responseBody.isEmpty()) {
				message += ": " + responseBody;
			}
			throw new IOException(message);
		}
		// The same accept media type goes to the mapper, so the table built here matches the spec
		// that configure returned.
		var table = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
		return getNrInPorts() == 0 ? new PortObject[] { table } : new PortObject[] { table, inObjects[0] };
	}

	/**
	 * Fails early on a missing revision or result format. getResponseMapper throws
	 * NoSuchElementException if the stored format matches no mapper identifier.
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final CreateTemplateNodeSettings modelSettings)
			throws InvalidSettingsException {
		
		modelSettings.validateSettings();
		var spec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		// Output specs mirror the execute result: one spec alone, or the spec plus the unchanged
		// input spec.
		return getNrInPorts() == 0 ? new PortObjectSpec[] { spec } : new PortObjectSpec[] { spec, inSpecs[0] };
	}
}
