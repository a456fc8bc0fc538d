/*
 * Fetches the web feed list by sending one GET request to the web-feeds path of the server named
 * in the config, then turns the response into a table. execute takes the config from the first
 * input port, or from ConfigPortObjectSpec.DEFAULT when the node has no input ports. It then
 * builds the query string from the enabled settings and adds the config's interceptors and a debug
 * logger to the client. Any non-success status fails the node, and otherwise the mapper chosen in
 * the settings builds the output table. configure uses that same mapper to report the output spec,
 * and both methods pass the config input through as a second output when one exists.
 */
package com.bratavan.nodes.klaviyo.operation.getwebfeeds;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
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
class GetWebFeedsNodeModel extends WebUINodeModel<GetWebFeedsNodeSettings> {

	/**
	 * Receives the HTTP logging interceptor's lines, so traffic only shows up when debug logging
	 * is on.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetWebFeedsNodeModel.class);

	protected GetWebFeedsNodeModel(final WebUINodeConfiguration configuration) {
		super(configuration, GetWebFeedsNodeSettings.class);
	}

	/**
	 * The port types given here set getNrInPorts(), which execute and configure check to find
	 * where the config comes from and how many outputs to return.
	 */
	protected GetWebFeedsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts, GetWebFeedsNodeSettings.class);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
			final GetWebFeedsNodeSettings modelSettings) throws Exception {

		final ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			// The cast expects the first input spec to be a ConfigPortObjectSpec, which is the
			// config port type.
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/api/web-feeds";

		// The server URL and path are joined by plain string concatenation, so the server URL's
		// exact form, such as a trailing slash, carries straight into the request path.
		final String uriStr = serverUrl + path;
		final var uriBuilder = HttpUrl.parse(uriStr).newBuilder();

		// Each selected field adds its own fields[web-feed] parameter under the same key, so the
		// choices name and url yield two repeated parameters; HttpUrl percent-encodes the
		// brackets.
		if (modelSettings.fieldsWebFeedEnabled) {
			Arrays.stream(modelSettings.fieldsWebFeed)
					.forEach(value -> uriBuilder.addQueryParameter("fields[web-feed]", value.text));
		}
		// Each optional parameter is sent only when its enabled flag is set; when the flag is off,
		// the stored value is ignored.
		if (modelSettings.filterEnabled) {
			uriBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
		}
		if (modelSettings.pageCursorEnabled) {
			uriBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
		}
		if (modelSettings.pageSizeEnabled) {
			uriBuilder.addQueryParameter("page[size]", String.valueOf(modelSettings.pageSize));
		}
		if (modelSettings.sortEnabled) {
			uriBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
		}

		final HttpUrl url = uriBuilder.build();

		// A GET request carries no body, and OkHttp's method() rejects a non-null body for GET.
		final RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Added as a network interceptor, it logs the request as it goes on the wire, after
		// application interceptors have run.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		// BODY level logs headers and full bodies; the Authorization header value is masked in
		// that output.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();

		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);

		// Set accepted response type
		requestBuilder.header("accept", modelSettings.getResponseType());

		// configure has already checked that revision is non-empty before execute runs.
		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		final Request request = requestBuilder.build();
		final var call = client.newCall(request);

		exec.setProgress("Receiving response");
		// Blocks until the server responds.
		var response = call.execute();
		// For a 404 with a JSON body, the message reads "Encountered HTTP status 404: " followed
		// by that body; throwing IOException fails the node.
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			var body = response.body().string();
			if (body != null && !body.isEmpty()) {
				message += ": " + body;
			}
			throw new IOException(message);
		}

		// The mapper is looked up from resultFormat, and the same media type sent as accept tells
		// it how to read the body.
		final BufferedDataTable responseTable = modelSettings.getResponseMapper()
				.getTable(exec, response, modelSettings.getResponseType());

		// The output layout must match what configure reports for the same port count.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetWebFeedsNodeSettings modelSettings)
			throws InvalidSettingsException {

		// Rejects an empty revision or result format before any spec is produced, so execute never
		// runs with either missing.
		modelSettings.validateSettings();

		final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}
}
