/*
 * Fetches the flow triggers of one segment, chosen by the settings' id, with a single GET request
 * and turns a successful response into a table. execute builds the URL from the connection spec's
 * base URL, the id and optional repeated fields[flow] query parameters. It then builds an OkHttp
 * client with the spec's interceptors plus a debug logger and sends the request with accept and
 * revision headers. configure validates the settings and reports the same output layout ahead of
 * execution, and an input connection is passed through as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getflowstriggeredbysegment;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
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

class GetFlowsTriggeredBySegmentNodeModel extends WebUINodeModel<GetFlowsTriggeredBySegmentNodeSettings> {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetFlowsTriggeredBySegmentNodeModel.class);

	protected GetFlowsTriggeredBySegmentNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetFlowsTriggeredBySegmentNodeSettings.class);
	}

	protected GetFlowsTriggeredBySegmentNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, GetFlowsTriggeredBySegmentNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final GetFlowsTriggeredBySegmentNodeSettings modelSettings) throws Exception {
		// With no input port, the built-in default spec supplies the base URL and interceptors;
		// otherwise the input's spec must be a ConfigPortObjectSpec or the cast fails.
		final ConfigPortObjectSpec configPortObjectSpec = (getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT
				: (ConfigPortObjectSpec) inObjects[0].getSpec();
		final String url;
		{
			final String baseUrl = configPortObjectSpec.getUrl();
			String path = "/api/segments/{id}/flow-triggers";
			// The id is turned into a string and encoded before it replaces the single {id}
			// placeholder.
			path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
			url = baseUrl + path;
		}
		final HttpUrl httpUrl;
		{
			// HttpUrl.parse returns null for a malformed URL, so a bad base URL fails here with a
			// NullPointerException.
			final HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
			if (modelSettings.fieldsFlowEnabled) {
				// Each selected field adds its own parameter, so fields a and b give
				// fields[flow]=a&fields[flow]=b, with the brackets percent-encoded by OkHttp.
				Arrays.stream(modelSettings.fieldsFlow).forEach(field -> {
					urlBuilder.addQueryParameter("fields[flow]", field.text);
				});
			}
			httpUrl = urlBuilder.build();
		}
		final RequestBody requestBody = null;
		final OkHttpClient client;
		{
			final okhttp3.OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
			configPortObjectSpec.addInterceptors(builder);
			final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> {
				LOGGER.debug(message);
			});
			// BODY level writes headers (authorization redacted) and bodies to the debug log. As a
			// network interceptor it logs the request as actually sent.
			logging.setLevel(HttpLoggingInterceptor.Level.BODY);
			logging.redactHeader("Authorization");
			builder.addNetworkInterceptor(logging);
			client = builder.build();
		}
		final okhttp3.Request request;
		{
			final okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
			requestBuilder.url(httpUrl);
			exec.setProgress("Sending request");
			// GET is sent with a null body, as OkHttp rejects a body for GET.
			requestBuilder.method("GET", requestBody);
			requestBuilder.header("accept", modelSettings.getResponseType());
			requestBuilder.header("revision", String.valueOf(modelSettings.revision));
			request = requestBuilder.build();
		}
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();
		if (response.isSuccessful()) {

			// The mapper and response type chosen here are the same ones configure used, so the
			// table matches the spec reported earlier.
			final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
					modelSettings.getResponseType());
			if (getNrInPorts() == 0) {
				return new PortObject[] { responseTable };
			} else {
				// The connection input is handed on unchanged so later nodes can reuse it.
				return new PortObject[] { responseTable, inObjects[0] };
			}
		} else {
			String message = "Encountered HTTP status " + response.code();
			// On failure the body text joins the status, e.g. 404 with body "x" gives "Encountered
			// HTTP status 404: x".
			String msgBody = response.body().string();
			if (msgBody != null && !msgBody.isEmpty()) {
				message += ": " + msgBody;
			}
			throw new IOException(message);
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs,
			GetFlowsTriggeredBySegmentNodeSettings modelSettings) throws InvalidSettingsException {
		modelSettings.validateSettings();
		DataTableSpec responseTableSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseTableSpec };
		} else {
			// Output order matches execute: response table first, then the passed-through input
			// spec.
			return new PortObjectSpec[] { responseTableSpec, inSpecs[0] };
		}
	}
}
