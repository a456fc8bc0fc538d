/*
 * Calls the organization events endpoint with a GET request built from the saved settings and the
 * connection spec on the input port. It then converts the JSON response into a table using the
 * chosen response mapper. Settings arrive through loadValidatedSettingsFrom into nodeSettings,
 * which configure and execute read later. configure validates the settings and derives the output
 * spec without network access. execute builds the URL, adds the connection's interceptors plus a
 * debug logger to an OkHttp client, sends the request synchronously and fails on any non-success
 * status.
 */
package com.bratavan.nodes.sentry.v0.operation.querydiscovereventsintableformat;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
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
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

class QueryDiscoverEventsInTableFormatNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(QueryDiscoverEventsInTableFormatNodeModel.class);

	/**
	 * Filled only by loadValidatedSettingsFrom. validateSettings accepts everything, so any
	 * checking happens in configure.
	 */
	private final QueryDiscoverEventsInTableFormatNodeSettings nodeSettings = new QueryDiscoverEventsInTableFormatNodeSettings();

	protected QueryDiscoverEventsInTableFormatNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
			throws Exception {
		// prepare request: build url, add query parameters
		final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
				: (ConfigPortObjectSpec) inObjects[0].getSpec();
		// With the factory's single input port, the spec comes from inObjects[0]. DEFAULT is used
		// only when there are no input ports.
		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/0/organizations/{organization_id_or_slug}/events/";
		// The value is encoded before it replaces the placeholder. String.valueOf turns a null
		// into the text "null".
		path = path.replace("{organization_id_or_slug}",
				Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
		// HttpUrl.parse returns null for a string it cannot parse, so a malformed server URL ends
		// execution here with an exception.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path)
				.newBuilder();
		// Always added, once per value. For example, values ["title", "count()"] give two "field"
		// parameters, and an empty array adds none.
		Arrays.stream(nodeSettings.field()).forEach(value -> urlBuilder.addQueryParameter("field", value));
		// Each optional parameter is added only when its checkbox was ticked. Its stored value is
		// otherwise ignored.
		if (nodeSettings.endEnabled()) {
		    urlBuilder.addQueryParameter("end", String.valueOf(nodeSettings.end()));
		}
		if (nodeSettings.environmentEnabled()) {
		    Arrays.stream(nodeSettings.environment()).forEach(value -> urlBuilder.addQueryParameter("environment", value));
		}
		if (nodeSettings.projectEnabled()) {
		    Arrays.stream(nodeSettings.project()).forEach(value -> urlBuilder.addQueryParameter("project", value));
		}
		if (nodeSettings.startEnabled()) {
		    urlBuilder.addQueryParameter("start", String.valueOf(nodeSettings.start()));
		}
		if (nodeSettings.statsPeriodEnabled()) {
		    urlBuilder.addQueryParameter("statsPeriod", String.valueOf(nodeSettings.statsPeriod()));
		}
		if (nodeSettings.perPageEnabled()) {
		    // The query name per_page differs from the setting name perPage.
		    urlBuilder.addQueryParameter("per_page", String.valueOf(nodeSettings.perPage()));
		}
		if (nodeSettings.queryEnabled()) {
		    urlBuilder.addQueryParameter("query", String.valueOf(nodeSettings.query()));
		}
		if (nodeSettings.sortEnabled()) {
		    urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
		}
		final HttpUrl url = urlBuilder.build();

		// prepare request: create body
		final RequestBody requestBody = null;

		// create HTTP client
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Connection interceptors go in before the logger, which is added as a network
		// interceptor. It logs full bodies at debug level with the Authorization header redacted.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((message) -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		// create request
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// requestBody is null. OkHttp's Request.Builder rejects a GET that carries a body.
		requestBuilder.method("GET", requestBody);
		// The same fixed media type is later passed to the mapper, so the accept header and the
		// parsing agree.
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();

		// send request and wait for response
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks the executing thread until the response arrives or the call fails with an
		// IOException.
		final Response response = call.execute();

		// error handling
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			// The body is read as text so that the server's error details become part of the
			// exception message.
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// parse response
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
				getResponseType());
		// The array length must equal the declared output ports. With one input, the incoming
		// configuration object is forwarded as the second output.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
			throws InvalidSettingsException {
		// validate settings
		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			// The detailed validation message is replaced by a generic prompt to configure the
			// node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The output spec depends only on the mapper and the response type, so it is known before
		// any request is sent.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	/**
	 * The node keeps no internal state beyond its settings, so there is nothing to load or save
	 * here.
	 */
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Accepts any settings without checking them. Invalid values surface in configure.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

	/**
	 * Fixed media type used both for the accept header and for the mapper's spec and table
	 * conversion.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
