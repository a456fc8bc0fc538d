/*
 * Fetches one profile by id over HTTP and turns the response into an output table. configure
 * validates the settings and reports the response spec. execute takes the server URL and client
 * interceptors from the optional config input, or from a default when the node has no input port.
 * It then adds the enabled query parameters, sends a GET with accept and revision headers, and
 * maps the body to a table. When an input port exists, both methods pass it through as a second
 * output.
 */
package com.bratavan.nodes.klaviyo.operation.getprofile;

import com.bratavan.nodes.klaviyo.Utils;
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

class GetProfileNodeModel extends WebUINodeModel<GetProfileNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetProfileNodeModel.class);

	protected GetProfileNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetProfileNodeSettings.class);
	}

	protected GetProfileNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, GetProfileNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final GetProfileNodeSettings modelSettings) throws Exception {

		// With no input port the default connection config is used; otherwise the spec of the
		// first input supplies the URL and interceptors.
		final ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final var serverUrl = configPortObjectSpec.getUrl();

		String path = "/api/profiles/{id}";
		// The id is path-encoded before it is substituted, so characters such as slashes or spaces
		// cannot change the request path.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

		// HttpUrl.parse returns null for a malformed URL, so a bad server URL fails here with a
		// NullPointerException.
		final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		// Each selected value becomes its own repeated query parameter, e.g. email and phone give
		// fields[profile]=email&fields[profile]=phone; a disabled group adds nothing even when
		// values are set.
		if (modelSettings.additionalFieldsProfileEnabled) {
			Arrays.stream(modelSettings.additionalFieldsProfile)
					.forEach((v) -> urlBuilder.addQueryParameter("additional-fields[profile]", v.text));
		}
		if (modelSettings.fieldsListEnabled) {
			Arrays.stream(modelSettings.fieldsList)
					.forEach((v) -> urlBuilder.addQueryParameter("fields[list]", v.text));
		}
		if (modelSettings.fieldsProfileEnabled) {
			Arrays.stream(modelSettings.fieldsProfile)
					.forEach((v) -> urlBuilder.addQueryParameter("fields[profile]", v.text));
		}
		if (modelSettings.fieldsPushTokenEnabled) {
			Arrays.stream(modelSettings.fieldsPushToken)
					.forEach((v) -> urlBuilder.addQueryParameter("fields[push-token]", v.text));
		}
		if (modelSettings.fieldsSegmentEnabled) {
			Arrays.stream(modelSettings.fieldsSegment)
					.forEach((v) -> urlBuilder.addQueryParameter("fields[segment]", v.text));
		}
		if (modelSettings.includeEnabled) {
			Arrays.stream(modelSettings.include)
					.forEach((v) -> urlBuilder.addQueryParameter("include", v.text));
		}

		final var url = urlBuilder.build();

		final RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

		// Config interceptors are added first, then the network logging interceptor, which writes
		// full bodies to the debug log with the Authorization header redacted.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final var client = clientBuilder.build();

		final var requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");

		// OkHttp rejects a non-null body for GET, so the null body here is required.
		requestBuilder.method("GET", requestBody);

		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		final var request = requestBuilder.build();

		final var call = client.newCall(request);

		exec.setProgress("Receiving response");
		final var response = call.execute();

		// On a non-2xx status the error body text is appended to the exception message, e.g.
		// "Encountered HTTP status 404: ..." followed by the server's error body.
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			final var body = response.body().string();
			if (body != null && !body.isEmpty()) {
				message += ": " + body;
			}
			throw new IOException(message);
		}

		final var responseTable = modelSettings.getResponseMapper()
				.getTable(exec, response, modelSettings.getResponseType());

		// Output order must match configure: the response table first, then the unchanged input
		// object when a config port exists.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetProfileNodeSettings modelSettings)
			throws InvalidSettingsException {
		// Invalid settings fail at configure time, before any spec is built or a request is sent.
		modelSettings.validateSettings();

		final var responseSpec = modelSettings.getResponseMapper()
				.getSpec(modelSettings.getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}
}
