/*
 * Sends one GET request for the profile linked to a push token and turns the response into a KNIME
 * table. configure validates the settings and takes the output spec from the chosen response
 * mapper. execute builds the URL and headers from the same settings, calls the API through OkHttp
 * and parses the body with that mapper, so the spec and the table agree. With an input port, its
 * spec supplies the base URL and client interceptors and is passed through unchanged as a second
 * output.
 */
package com.bratavan.nodes.klaviyo.operation.getprofileforpushtoken;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.HttpUrl;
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

class GetProfileForPushTokenNodeModel
		extends WebUINodeModel<GetProfileForPushTokenNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger
			.getLogger(GetProfileForPushTokenNodeModel.class);

	protected GetProfileForPushTokenNodeModel(
			final WebUINodeConfiguration configuration) {
		super(configuration, GetProfileForPushTokenNodeSettings.class);
	}

	protected GetProfileForPushTokenNodeModel(
			final PortType[] inPortTypes, final PortType[] outPortTypes) {

		super(inPortTypes, outPortTypes,
				GetProfileForPushTokenNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects,
			final ExecutionContext exec,
			final GetProfileForPushTokenNodeSettings modelSettings)
			throws Exception {

		// Read port object if available
		final var apiSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
				: (ConfigPortObjectSpec) inObjects[0].getSpec();

		// Build url
		final var path = "/api/push-tokens/{id}/profile"
				.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		// HttpUrl.parse returns null for text it cannot parse as a URL, so a malformed base URL
		// from the spec fails on the next line.
		final var baseUrl = HttpUrl.parse(apiSpec.getUrl() + path);
		var urlBuilder = baseUrl.newBuilder();
		// Each selected value adds its own repeated query parameter, so choosing subscriptions and
		// predictive_analytics yields two additional-fields[profile] parameters. When the flag is
		// off, the stored list is ignored.
		if (modelSettings.additionalFieldsProfileEnabled) {
			Arrays.stream(modelSettings.additionalFieldsProfile)
					.forEach(v -> urlBuilder.addQueryParameter("additional-fields[profile]",
							v.text));
		}
		if (modelSettings.fieldsProfileEnabled) {
			Arrays.stream(modelSettings.fieldsProfile).forEach(v -> urlBuilder
					.addQueryParameter("fields[profile]", v.text));
		}
		final var url = urlBuilder.build();

		// Create request body
		RequestBody requestBody = null;

		// Create HTTP client
		final var clientBuilder = (new OkHttpClient()).newBuilder();
		// The spec's interceptors are added as application interceptors, ahead of the logging
		// network interceptor below.
		apiSpec.addInterceptors(clientBuilder);

		// Set up logging, keeping credentials out of the log
		final var httpLoggingInterceptor = new HttpLoggingInterceptor(
				message -> LOGGER.debug(message));
		// BODY level writes request and response headers and full bodies to the debug log.
		httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		httpLoggingInterceptor.redactHeader("Authorization");
		// As a network interceptor it logs the request as actually sent, after the application
		// interceptors have changed it.
		clientBuilder.addNetworkInterceptor(httpLoggingInterceptor);

		final var client = clientBuilder.build();

		// Create request
		final var requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// GET takes no body; OkHttp rejects a non-null body for this method.
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", modelSettings.getResponseType());
		// The revision header carries the API revision from the settings.
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		final var request = requestBuilder.build();

		// Send request
		final var call = client.newCall(request);

		exec.setProgress("Receiving response");
		// Blocks until the response arrives or the call fails.
		final var response = call.execute();

		// Check for error
		if (!response.isSuccessful()) {
			// A 404 with a non-empty body gives "Encountered HTTP status 404: " followed by the
			// body text. With an empty body, only the status appears.
			var message = "Encountered HTTP status " + response.code();
			var body = response.body().string();
			if ((body != null) && !body.isEmpty()) {
				message += ": " + body;
			}
			throw new IOException(message);
		}

		// Parse Response
		final var responseTable = modelSettings.getResponseMapper()
				.getTable(exec, response, modelSettings.getResponseType());

		// The table always comes first, so output port order matches configure.
		return getNrInPorts() == 0 ? new PortObject[] { responseTable }
				: new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			final GetProfileForPushTokenNodeSettings modelSettings)
			throws InvalidSettingsException {

		// Validate settings
		modelSettings.validateSettings();

		// Validation must pass before this point; it throws before any spec is produced.
		final var responseType = modelSettings.getResponseMapper()
				.getSpec(modelSettings.getResponseType());

		return getNrInPorts() == 0 ? new PortObjectSpec[] { responseType }
				: new PortObjectSpec[] { responseType, inSpecs[0] };
	}
}
