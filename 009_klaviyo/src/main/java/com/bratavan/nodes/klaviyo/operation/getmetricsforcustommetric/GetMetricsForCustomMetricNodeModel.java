/*
 * Sends one GET request for the metrics of a custom metric and turns the reply into a table.
 * configure validates the settings and returns the output spec from the chosen response mapper.
 * execute reads the base URL and interceptors from the optional config input port, builds the path
 * from the encoded id, and adds optional repeated fields[metric] parameters. It then sends the
 * request with accept and revision headers and throws an IOException on any non-success status.
 * When an input port exists, its object is passed through as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricsforcustommetric;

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

class GetMetricsForCustomMetricNodeModel extends WebUINodeModel<GetMetricsForCustomMetricNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetMetricsForCustomMetricNodeModel.class);

	protected GetMetricsForCustomMetricNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetMetricsForCustomMetricNodeSettings.class);
	}

	protected GetMetricsForCustomMetricNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
		super(inPortTypes, outPortTypes, GetMetricsForCustomMetricNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final GetMetricsForCustomMetricNodeSettings modelSettings) throws Exception {
		// With no input port, ConfigPortObjectSpec.DEFAULT supplies the base URL and interceptors;
		// otherwise port 0 must carry a ConfigPortObjectSpec, or the cast fails.
		final ConfigPortObjectSpec spec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
				: (ConfigPortObjectSpec) inObjects[0].getSpec();

		// Build URL
		final String baseUrl = spec.getUrl();
		String path = "/api/custom-metrics/{id}/metrics";
		// String.valueOf would turn a null id into the text "null"; validateSettings, called from
		// configure, rejects a null or empty id.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

		// Build URL with query parameters, which depend on the operation settings
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(baseUrl + path).newBuilder();
		if (modelSettings.fieldsMetricEnabled) {
			// Each selected entry adds its own parameter, so choosing name and created yields two
			// fields[metric] parameters, one per value, in array order.
			Arrays.stream(modelSettings.fieldsMetric)
					.forEach(s -> urlBuilder.addQueryParameter("fields[metric]", s.text));
		}
		final HttpUrl url = urlBuilder.build();

		// GET request without body
		RequestBody body = null;

		// OkHttp client
		final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the config spec are registered before the logging interceptor below.
		spec.addInterceptors(okHttpClientBuilder);

		final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(
				(java.lang.String message) -> LOGGER.debug(message));
		// BODY level writes request and response headers and bodies to the debug log.
		httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// Keep credentials out of the debug log
		httpLoggingInterceptor.redactHeader("Authorization");
		// As a network interceptor it logs the request as it goes out, after application
		// interceptors have run, so any Authorization header they add is covered by the redaction
		// above.
		okHttpClientBuilder.addNetworkInterceptor(httpLoggingInterceptor);
		final OkHttpClient client = okHttpClientBuilder.build();

		// Make request
		final Request.Builder reqBuilder = new Request.Builder();
		reqBuilder.url(url);

		exec.setProgress("Sending request");

		// OkHttp rejects a GET that has a body, which is why body stays null.
		reqBuilder.method("GET", body);
				reqBuilder.header("accept", modelSettings.getResponseType());
						// The revision text is sent unchanged; validateSettings has already
						// rejected null or empty values.
						reqBuilder.header("revision", String.valueOf(modelSettings.revision));
		final Request httpRequest = reqBuilder.build();
		final Call call = client.newCall(httpRequest);
		exec.setProgress("Receiving response");
		// Blocks until the response arrives; network failures surface as an IOException thrown out
		// of execute.
		final Response httpResponse = call.execute();

		if (!httpResponse.isSuccessful()) {
			final StringBuilder msgBuilder = new StringBuilder();
			// Report the http code
			msgBuilder.append("Encountered HTTP status ").append(httpResponse.code());

			// The body is read only on this failure path, so on success the mapper receives an
			// unread body.
			final String responseBody = httpResponse.body().string();
			if (responseBody != null && !responseBody.isEmpty()) {
				msgBuilder.append(": ").append(responseBody);
			}

			throw new IOException(msgBuilder.toString());
		}

		// Parse response
		final BufferedDataTable resultTable = modelSettings.getResponseMapper().getTable(exec, httpResponse,
				modelSettings.getResponseType());

		// The result table is always output 0; the unchanged input config object, when present,
		// follows as output 1.
		return getNrInPorts() == 0 ? new PortObject[] { resultTable }
				: new PortObject[] { resultTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			final GetMetricsForCustomMetricNodeSettings modelSettings) throws InvalidSettingsException {
		modelSettings.validateSettings();
		// If resultFormat matches no mapper identifier, getResponseMapper throws
		// NoSuchElementException here, at configure time.
		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

		return getNrInPorts() == 0 ? new PortObjectSpec[] { responseSpec }
				: new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}
}
