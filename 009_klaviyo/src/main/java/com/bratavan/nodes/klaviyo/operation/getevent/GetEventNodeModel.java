/*
 * Fetches one event by its id with a single GET request and turns the response into a KNIME table.
 * configure validates the settings and derives the output spec from the chosen response mapper.
 * execute builds the URL from the connection's base URL, the encoded id and any enabled field or
 * include lists, sends it through an OkHttp client carrying the connection's interceptors, and
 * maps the reply. Both methods pick output ports the same way: the table alone without an input
 * port, otherwise the table followed by the unchanged input object.
 */
package com.bratavan.nodes.klaviyo.operation.getevent;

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

//WebUI-node model implementation of the node.
class GetEventNodeModel extends WebUINodeModel<GetEventNodeSettings> {

	/**
	 * Receives the request and response log lines from the logging interceptor in execute, at
	 * debug level.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetEventNodeModel.class);

	protected GetEventNodeModel(WebUINodeConfiguration configuration) {
		super(configuration, GetEventNodeSettings.class);
	}

	protected GetEventNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts, GetEventNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final GetEventNodeSettings modelSettings) throws Exception {

		ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port the DEFAULT connection spec supplies the base URL and
		// interceptors; otherwise they come from the spec of the object on port 0.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();

		String path = "/api/events/{id}";

		// Encoded as one path segment, so an id such as a/b stays inside {id} instead of adding a
		// segment.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

		// HttpUrl.parse returns null when the joined string is not an http or https URL, so
		// newBuilder then throws a NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		// Each entry adds one repeated parameter, e.g. timestamp and uuid give
		// fields[event]=timestamp and fields[event]=uuid; a disabled toggle drops the list even
		// though it still holds values.
		if (modelSettings.fieldsEventEnabled) {
			Arrays.stream(modelSettings.fieldsEvent)
					.forEach(value -> urlBuilder.addQueryParameter("fields[event]", value.text));
		}

		if (modelSettings.fieldsMetricEnabled) {
			Arrays.stream(modelSettings.fieldsMetric)
					.forEach(value -> urlBuilder.addQueryParameter("fields[metric]", value.text));
		}

		if (modelSettings.fieldsProfileEnabled) {
			Arrays.stream(modelSettings.fieldsProfile)
					.forEach(value -> urlBuilder.addQueryParameter("fields[profile]", value.text));
		}

		if (modelSettings.includeEnabled) {
			Arrays.stream(modelSettings.include).forEach(value -> urlBuilder.addQueryParameter("include", value.text));
		}

		final HttpUrl url = urlBuilder.build();
		RequestBody requestBody = null;

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Connection interceptors go in first; the network logging interceptor then logs full
		// bodies at debug with the Authorization value redacted.
		configPortObjectSpec.addInterceptors(clientBuilder);

		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				s -> LOGGER.debug(s));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");

		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", modelSettings.getResponseType());
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		final Request request = requestBuilder.build();

		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// Blocks until the reply arrives; connection failures surface here as an IOException.
		final Response response = call.execute();
		// Any non-2xx status becomes an IOException holding the status and, when non-empty, the
		// body, e.g. "Encountered HTTP status 404: {...}".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
				modelSettings.getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetEventNodeSettings modelSettings)
			throws InvalidSettingsException {

		// Rejects an empty id, revision or result format before any spec is derived.
		modelSettings.validateSettings();
		DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}

		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

}
