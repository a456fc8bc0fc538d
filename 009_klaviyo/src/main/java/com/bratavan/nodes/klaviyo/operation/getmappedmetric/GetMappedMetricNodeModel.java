/*
 * Fetches one mapped-metric record with an HTTP GET and turns the response into a KNIME table.
 * configure validates the settings and asks the selected response mapper for the output spec.
 * execute builds the URL from the config spec's base URL, the encoded id path segment and any
 * enabled query groups. It then builds an OkHttp client with the config's interceptors plus debug
 * logging, sends the request and hands the response to the same mapper. When the node has an input
 * port, its object or spec is passed through as a second output, so the port count decides the
 * output shape in both methods.
 */
package com.bratavan.nodes.klaviyo.operation.getmappedmetric;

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

@SuppressWarnings("restriction")
class GetMappedMetricNodeModel extends WebUINodeModel<GetMappedMetricNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetMappedMetricNodeModel.class);

	protected GetMappedMetricNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetMappedMetricNodeSettings.class);
	}

	protected GetMappedMetricNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, GetMappedMetricNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final GetMappedMetricNodeSettings modelSettings) throws Exception {

		// With no input port the built-in default config is used; otherwise the first input's spec
		// is cast, so that port must carry a ConfigPortObjectSpec.
		final ConfigPortObjectSpec configPortObjectSpec =
				getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

		final String serverUrl = configPortObjectSpec.getUrl();

		String path = "/api/mapped-metrics/{id}";
		// The id is encoded as a path component before it replaces the placeholder; for example,
		// id "revenue" gives the path "/api/mapped-metrics/revenue".
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

		// HttpUrl.parse returns null when the base URL plus path is not a valid http or https URL,
		// so a malformed configured URL fails here with a NullPointerException.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		// Each enabled group adds one query parameter per entry, repeating the name; fieldsMetric
		// {name, created} gives fields[metric]=name&fields[metric]=created. Disabled groups send
		// nothing, even though their arrays still hold default entries.
		if (modelSettings.fieldsCustomMetricEnabled) {
			Arrays.stream(modelSettings.fieldsCustomMetric)
					.forEach(value -> urlBuilder.addQueryParameter("fields[custom-metric]", value.text));
		}
		if (modelSettings.fieldsMappedMetricEnabled) {
			Arrays.stream(modelSettings.fieldsMappedMetric)
					.forEach(value -> urlBuilder.addQueryParameter("fields[mapped-metric]", value.text));
		}
		if (modelSettings.fieldsMetricEnabled) {
			Arrays.stream(modelSettings.fieldsMetric)
					.forEach(value -> urlBuilder.addQueryParameter("fields[metric]", value.text));
		}
		if (modelSettings.includeEnabled) {
			Arrays.stream(modelSettings.include)
					.forEach(value -> urlBuilder.addQueryParameter("include", value.text));
		}

		final HttpUrl url = urlBuilder.build();

		// GET carries no body, and OkHttp's Request.Builder.method requires a null body for GET.
		RequestBody body = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

		// Interceptors defined by the config spec go on the client before the logging interceptor
		// is added; what they contribute is decided by that spec.
		configPortObjectSpec.addInterceptors(clientBuilder);

		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		// As a network interceptor, logging records the request as it goes on the wire. Level BODY
		// writes headers (with the Authorization value redacted) and full bodies to the debug log.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();

		requestBuilder.url(url);

		exec.setProgress("Sending request");

		String method = "GET";

		requestBuilder.method(method, body);

		// Both headers come from the settings: accept is the fixed JSON:API media type, and
		// revision is the user's revision text, sent unchanged.
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		final Request request = requestBuilder.build();

		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");

		// The call is synchronous and blocks the node's thread until the server answers or OkHttp
		// times out.
		final Response response = call.execute();

		// A non-2xx status fails execution with the code and any body text, for example
		// "Encountered HTTP status 404: {...}". Only successful responses reach the mapper.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper chosen by resultFormat reads the response and writes the table into the
		// execution context.
		BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] {responseTable};
		} else {
			return new PortObject[] {responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, GetMappedMetricNodeSettings modelSettings) throws InvalidSettingsException {
		// Validation runs first, so a missing id, revision or result format stops the node at
		// configure time, before any request is built.
		modelSettings.validateSettings();

		DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		} else {
			return new PortObjectSpec[]{responseSpec, inSpecs[0]};
		}
	}

}
