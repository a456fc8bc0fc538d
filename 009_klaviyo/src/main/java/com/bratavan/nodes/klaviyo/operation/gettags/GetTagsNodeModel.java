/*
 * Sends one GET request to the tags endpoint and turns the reply into a KNIME table. execute takes
 * the base URL and request interceptors from the optional config input, or from a default config
 * when the node has no input port. It then appends a query parameter only for each setting whose
 * enable flag is on, and sends the request through an OkHttp client. A successful response goes to
 * the response mapper chosen in the settings. configure validates the settings and builds the
 * output spec from that same mapper and response type, so both methods must agree on them. When an
 * input port exists, the config object is passed through as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.gettags;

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

class GetTagsNodeModel extends WebUINodeModel<GetTagsNodeSettings> {
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetTagsNodeModel.class);

	protected GetTagsNodeModel(WebUINodeConfiguration configuration) {
		super(configuration, GetTagsNodeSettings.class);
	}

	protected GetTagsNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts, GetTagsNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final GetTagsNodeSettings modelSettings) throws Exception {
		// get the url from config spec
		final ConfigPortObjectSpec configPortObjectSpec;
		// The port count decides where the config comes from: with no input,
		// ConfigPortObjectSpec.DEFAULT supplies URL and interceptors; otherwise the spec of input
		// 0 is cast to ConfigPortObjectSpec.
		if (this.getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		// build the url
		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/api/tags";
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each array element adds its own repeated parameter, e.g. fieldsTagGroup {name,
		// exclusive} gives fields[tag-group]=name&fields[tag-group]=exclusive; HttpUrl.Builder
		// percent-encodes names and values, and a disabled setting adds nothing even if it holds
		// values.
		if (modelSettings.fieldsTagGroupEnabled)
			Arrays.stream(modelSettings.fieldsTagGroup).forEach(
				value -> urlBuilder.addQueryParameter("fields[tag-group]", value.text));
		if (modelSettings.fieldsTagEnabled)
			Arrays.stream(modelSettings.fieldsTag).forEach(
				value -> urlBuilder.addQueryParameter("fields[tag]", value.text));
		if (modelSettings.filterEnabled)
			urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
		if (modelSettings.includeEnabled)
			Arrays.stream(modelSettings.include).forEach(
				value -> urlBuilder.addQueryParameter("include", value.text));
		if (modelSettings.pageCursorEnabled)
			urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
		if (modelSettings.sortEnabled)
			urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
		final HttpUrl url = urlBuilder.build();

		RequestBody requestBody = null;
		// build the client and add the interceptors from the config spec
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the config are registered first, as application interceptors; the
		// logging one below is a network interceptor and so sees the request as finally sent.
		configPortObjectSpec.addInterceptors(clientBuilder);
		// add a logging interceptor that prints to the log
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
			message -> LOGGER.debug(message));
		// BODY level logs the request and response lines, headers and full bodies through the
		// debug logger.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the log
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		// build the request
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// OkHttp rejects a non-null body for GET, so requestBody has to stay null here.
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", modelSettings.getResponseType());
		// The revision text is sent unchanged as a header; it is only checked for being non-empty.
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// call the server and map the response to a table
		final Response response = call.execute();
		// A status outside 2xx fails the node with an IOException, e.g. "Encountered HTTP status
		// 404: <body>"; the body is appended only when it is non-empty.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty())
				message += ": " + bodyString;
			throw new IOException(message);
		}
		// The mapper reads the response and builds the table; it gets the same media type that was
		// sent as the accept header.
		final BufferedDataTable responseTable = modelSettings.getResponseMapper()
				.getTable(exec, response, modelSettings.getResponseType());
		// return the server response (and the config object if there is an input port)
		if (this.getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		// The table comes first and the input config second, the same order configure declares.
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetTagsNodeSettings modelSettings)
			throws InvalidSettingsException {
		// validate the settings
		modelSettings.validateSettings();
		// return the spec of the mapped response (and the config spec if there is an input port)
		final DataTableSpec responseSpec = modelSettings.getResponseMapper()
				.getSpec(modelSettings.getResponseType());
		// This must mirror execute: one spec without an input port, two with one, in the same
		// order.
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}
}
