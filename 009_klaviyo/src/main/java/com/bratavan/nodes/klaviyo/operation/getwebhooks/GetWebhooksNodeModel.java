/*
 * Sends one GET request to the webhooks endpoint of the configured API and turns the response into
 * a KNIME table. Connection details come from an optional config input port. The query parameters,
 * the revision header and the result format come from GetWebhooksNodeSettings. The selected
 * ResponseMapper both predicts the table spec in configure and fills the table in execute. When an
 * input port exists, its config object is passed through unchanged as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getwebhooks;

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

class GetWebhooksNodeModel extends WebUINodeModel<GetWebhooksNodeSettings> {

	/**
	 * Receives the HTTP wire log from the logging interceptor built in execute and writes it at
	 * debug level.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetWebhooksNodeModel.class);

	/**
	 * Both constructors bind the node to GetWebhooksNodeSettings; the port layout fixes whether
	 * getNrInPorts is 0 or 1, which execute and configure both branch on.
	 */
	protected GetWebhooksNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetWebhooksNodeSettings.class);
	}

	protected GetWebhooksNodeModel(final PortType[] inTypes, final PortType[] outTypes) {
		super(inTypes, outTypes, GetWebhooksNodeSettings.class);
	}

	/**
	 * With no input port the built-in default config is used; otherwise the spec of the first
	 * input port object is cast to ConfigPortObjectSpec and supplies the base URL and the client
	 * interceptors.
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inData, final ExecutionContext exec,
			final GetWebhooksNodeSettings modelSettings) throws Exception {
		// obtain config
		final ConfigPortObjectSpec configPortObjectSpec = //
				getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inData[0].getSpec();

		// construct URL with query parameters
		final String baseUrl = configPortObjectSpec.getUrl() + "/api/webhooks";
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(baseUrl).newBuilder();
		// Each selected value becomes its own repeated query parameter, so choosing name and
		// enabled yields fields[webhook]=name&fields[webhook]=enabled with the brackets
		// percent-encoded; entries are ignored while the toggle is off.
		if (modelSettings.fieldsWebhookEnabled) {
			Arrays.stream(modelSettings.fieldsWebhook)
				.forEach(s -> urlBuilder.addQueryParameter("fields[webhook]", s.text));
		}
		if (modelSettings.includeEnabled) {
			Arrays.stream(modelSettings.include)
				.forEach(s -> urlBuilder.addQueryParameter("include", s.text));
		}
		final HttpUrl requestUrl = urlBuilder.build();

		// construct HTTP request
		final RequestBody requestBody = null;

		// configure http client
		final OkHttpClient.Builder httpClientBuilder = new OkHttpClient().newBuilder();
		// Interceptors supplied by the config are added to the builder before the logging
		// interceptor is registered.
		configPortObjectSpec.addInterceptors(httpClientBuilder);
		final HttpLoggingInterceptor httpLoggingInterceptor = //
				new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// Headers and bodies are logged in full at debug level, but the Authorization header value
		// is hidden in that log.
		httpLoggingInterceptor.redactHeader("Authorization");
		httpClientBuilder.addNetworkInterceptor(httpLoggingInterceptor);
		final OkHttpClient httpClient = httpClientBuilder.build();

		// construct HTTP request
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(requestUrl);

		exec.setProgress("Sending request");
		// The body stays null because OkHttp rejects a non-null body for GET.
		requestBuilder.method("GET", requestBody);
		// The same media type goes to the accept header here and to the mapper below, so the
		// request and the parsing agree on the body format.
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		final Request httpRequest = requestBuilder.build();
		final Call call = httpClient.newCall(httpRequest);
		exec.setProgress("Receiving response");
		final Response response = call.execute();

		// Any status outside 200–299 aborts with an IOException carrying the code and, if
		// non-empty, the body text, e.g. "Encountered HTTP status 404: {...}".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyAsString = response.body().string();
			if (bodyAsString != null && !bodyAsString.isEmpty()) {
				message += ": " + bodyAsString;
			}
			throw new IOException(message);
		}

		// Only successful responses reach the mapper, which reads the body and builds the output
		// table.
		final BufferedDataTable output = modelSettings.getResponseMapper()
				.getTable(exec, response, modelSettings.getResponseType());

		// The output layout matches configure: the table alone, or the table followed by the
		// untouched input config object.
		return getNrInPorts() == 0 ? new PortObject[] { output }
				: new PortObject[] { output, inData[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			final GetWebhooksNodeSettings modelSettings) throws InvalidSettingsException {
		// Empty revision or result format fails here, before any spec is computed or request is
		// sent.
		modelSettings.validateSettings();

		// The spec comes from the mapper alone, so downstream nodes see the columns without a
		// request being made.
		final DataTableSpec output = modelSettings.getResponseMapper()
				.getSpec(modelSettings.getResponseType());

		return getNrInPorts() == 0 ? new PortObjectSpec[] { output }
				: new PortObjectSpec[] { output, inSpecs[0] };
	}
}
