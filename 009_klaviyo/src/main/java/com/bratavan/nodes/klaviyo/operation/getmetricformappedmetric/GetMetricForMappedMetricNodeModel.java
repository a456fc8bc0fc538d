/*
 * Fetches the metric that a chosen mapped metric points to with one GET request and turns the
 * reply into a table. execute takes the server URL and interceptors from the optional config
 * input, builds the URL and client, sends the request and hands the response to the mapper chosen
 * in settings. configure predicts the same output specs. Both must keep one port order: the
 * response table first, then the passed-through config port.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricformappedmetric;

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

/**
 * This is the model implementation of 'Get Metric for Mapped Metric' node. Returns the Metric the Mapped Metric is
 * mapped to.
 *
 */
class GetMetricForMappedMetricNodeModel extends WebUINodeModel<GetMetricForMappedMetricNodeSettings> {

	private static final NodeLogger LOGGER =
		NodeLogger.getLogger(GetMetricForMappedMetricNodeModel.class);

	protected GetMetricForMappedMetricNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetMetricForMappedMetricNodeSettings.class);
	}

	protected GetMetricForMappedMetricNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, GetMetricForMappedMetricNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final GetMetricForMappedMetricNodeSettings modelSettings) throws Exception {
		// With no input port the default config is used; otherwise the first input object must
		// carry a ConfigPortObjectSpec, or the cast fails.
		final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
			: (ConfigPortObjectSpec)inObjects[0].getSpec();
		final String serverUrl = configPortObjectSpec.getUrl();

		var path = "/api/mapped-metrics/{id}/metric";
		// Utils encodes the id as a path component before it is substituted, so id revenue yields
		// /api/mapped-metrics/revenue/metric after the server URL.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

		final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		// The field list is sent only while the toggle is on, and each entry adds its own
		// fields[metric] parameter, so name and created give two repeated parameters.
		if (modelSettings.fieldsMetricEnabled) {
			Arrays.stream(modelSettings.fieldsMetric).forEach(value -> urlBuilder
				.addQueryParameter("fields[metric]", value.text));
		}

		final var url = urlBuilder.build();

		RequestBody requestBody = null;

		final var clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Logs request and response, bodies included, at debug level with the Authorization value
		// redacted; as a network interceptor it sees the request as actually sent.
		final var loggingInterceptor = new HttpLoggingInterceptor(message -> {
			LOGGER.debug(message);
		});
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);

		// accept asks for the same media type the mapper is told to parse below.
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		final Request request = requestBuilder.build();

		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();

		// Any status outside 2xx aborts the node with the status and any error body, for example
		// Encountered HTTP status 404 followed by the body text.
		if (!response.isSuccessful()) {
			String message = String.format("Encountered HTTP status %s", response.code());
			final String errorBody = response.body().string();
			if (errorBody != null && !errorBody.isEmpty()) {
				message += ": " + errorBody;
			}
			throw new IOException(message);
		}
		final BufferedDataTable responseTable =
			modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
		// The config input is passed through as a second output so later nodes can reuse it,
		// matching the layout built in configure.
		if (getNrInPorts() == 0) {
			return new PortObject[]{responseTable};
		} else {
			return new PortObject[]{responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			final GetMetricForMappedMetricNodeSettings modelSettings) throws InvalidSettingsException {
		// Missing values are reported here, before execution; the output spec depends only on the
		// chosen result format.
		modelSettings.validateSettings();

		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		} else {
			return new PortObjectSpec[]{responseSpec, inSpecs[0]};
		}
	}
}
