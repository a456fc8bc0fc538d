/*
 * Builds and sends one GET request for the metric tied to a single event, then turns the reply
 * into the node's output table. The base URL and extra client interceptors come from an optional
 * config input port, or from ConfigPortObjectSpec.DEFAULT when there is no input port. execute
 * builds the path and query from the settings, adds a debug logging interceptor, sends the request
 * synchronously and fails on any non-success status. Both configure and execute return the
 * mapper's table first and, when an input port exists, pass the config input through as a second
 * output so that the port layouts match.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricforevent;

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

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class GetMetricForEventNodeModel extends WebUINodeModel<GetMetricForEventNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetMetricForEventNodeModel.class);

	/**
	 * Constructor used for new style dialogs.
	 */
	protected GetMetricForEventNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetMetricForEventNodeSettings.class);
	}

	/**
	 * Constructor used for legacy dialogs.
	 *
	 * @param inPorts
	 *            expected in ports
	 * @param outPorts
	 *            expected out ports
	 */
	protected GetMetricForEventNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, GetMetricForEventNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final GetMetricForEventNodeSettings modelSettings)
			throws Exception {
		// With no input ports there is no config object to read, so the default spec supplies the
		// URL and interceptors; otherwise the first input's spec is cast to ConfigPortObjectSpec.
		final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0
				? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
		var url = configPortObjectSpec.getUrl();
		var path = "/api/events/{id}/metric";
		// The id is encoded as a single path segment before substitution, so an id of "abc" gives
		// "/api/events/abc/metric".
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
		var urlBuilder = HttpUrl.parse(url + path)
				.newBuilder();
		if (modelSettings.fieldsMetricEnabled) {
			// Each selected field adds its own repeated fields[metric] query parameter, so
			// choosing name and created sends two parameters; when the toggle is off, no parameter
			// is sent even if the array is filled.
			Arrays.stream(modelSettings.fieldsMetric)
					.forEach(field -> urlBuilder.addQueryParameter("fields[metric]", field.text));
		}
		var httpURL = urlBuilder.build();

		RequestBody body = null;

		var clientBuilder = new OkHttpClient().newBuilder();
		// The config interceptors are added before the logging interceptor, and the logger is a
		// network interceptor, so the log shows the request as it goes out, with the Authorization
		// header value hidden.
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Add interceptor to log full request/response to the debug log.
		var logging = new HttpLoggingInterceptor(LOGGER::debug);
		logging.setLevel(HttpLoggingInterceptor.Level.BODY);
		logging.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(logging);
		var client = clientBuilder.build();
		var requestBuilder = new Request.Builder();
		requestBuilder.url(httpURL);
		exec.setProgress("Sending request");
		// GET takes no body, which is why body stays null.
		requestBuilder.method("GET", body);
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		Request preparedRequest = requestBuilder.build();
		Call call = client.newCall(preparedRequest);
		exec.setProgress("Receiving response");
		// This is a blocking call, so execute waits here until the server replies or the client
		// fails.
		Response response = call.execute();
		// Any status outside the success range stops the node with an IOException that carries the
		// status code and, when present, the response body text.
		if (!response.isSuccessful()) {
			final var errorMessage = "Encountered HTTP status " + response.code();
			final var rawResponseBody = response.body().string();
			throw new IOException(errorMessage + (rawResponseBody != null && !rawResponseBody.isEmpty()
					? ": " + rawResponseBody : ""));
		}
		// The same response type that was sent as the accept header tells the mapper how to read
		// the body.
		final var dataTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] {dataTable};
		} else {
			return new PortObject[] { dataTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			final GetMetricForEventNodeSettings modelSettings)
			throws InvalidSettingsException {
		// Validation runs before the spec is built, so a missing id, revision or format stops
		// configuration early instead of at execute time.
		modelSettings.validateSettings();
		final var spec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { spec};
		} else {
			return new PortObjectSpec[] { spec, inSpecs[0]};
		}
	}

}
