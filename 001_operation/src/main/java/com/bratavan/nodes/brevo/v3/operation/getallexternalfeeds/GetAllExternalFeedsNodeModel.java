/*
 * Sends one HTTP GET to the /feeds path of the server URL taken from the incoming configuration,
 * turning each enabled setting into a query parameter. The response mapper chosen in the settings
 * converts the response into a table. configure validates the settings and gets the output spec
 * from the same mapper without any network access. execute builds the client, sends the request
 * and fails on a non-success status. The configuration object is passed through unchanged as the
 * second output; the node's only state is nodeSettings, filled by loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.brevo.v3.operation.getallexternalfeeds;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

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

class GetAllExternalFeedsNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetAllExternalFeedsNodeModel.class);

	private final GetAllExternalFeedsNodeSettings nodeSettings = new GetAllExternalFeedsNodeSettings();

	protected GetAllExternalFeedsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the default configuration is used and the output holds only the
		// table; the factory shown always gives this model one input port.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final var serverUrl = configPortObjectSpec.getUrl();
		final var path = "/feeds";
		// HttpUrl.parse returns null for a URL it cannot parse, so a malformed server URL ends in
		// a NullPointerException here.
		final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each parameter is added only when its flag is on, and String.valueOf turns a null value
		// into the text null. For example, with only limit enabled at 50, the URL ends in
		// /feeds?limit=50.
		if (nodeSettings.searchEnabled()) {
			urlBuilder.addQueryParameter("search", String.valueOf(nodeSettings.search()));
		}
		if (nodeSettings.startDateEnabled()) {
			urlBuilder.addQueryParameter("startDate", String.valueOf(nodeSettings.startDate()));
		}
		if (nodeSettings.endDateEnabled()) {
			urlBuilder.addQueryParameter("endDate", String.valueOf(nodeSettings.endDate()));
		}
		if (nodeSettings.sortEnabled()) {
			urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
		}
		if (nodeSettings.authTypeEnabled()) {
			urlBuilder.addQueryParameter("authType", String.valueOf(nodeSettings.authType()));
		}
		if (nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		}
		if (nodeSettings.offsetEnabled()) {
			urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
		}
		final var url = urlBuilder.build();

		final RequestBody requestBody = null;

		final var clientBuilder = new OkHttpClient().newBuilder();

		// The configuration adds its interceptors first. The logging interceptor then logs headers
		// and full bodies at debug level, with the api-key header value hidden in that output.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final var loggingInterceptor = new HttpLoggingInterceptor(s -> LOGGER.debug(s));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final var client = clientBuilder.build();

		final var requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", /*OkHttp requires request body to be null for GET*/requestBody);
		// Uses the same media type that is passed to the mapper, so the server is asked for the
		// format the mapper reads.
		requestBuilder.header("accept", getResponseType());
		final var request = requestBuilder.build();

		final var call = client.newCall(request);

		exec.setProgress("Receiving response");
		final var response = call.execute();

		// Any status outside 200 to 299 becomes an IOException carrying the code and, when
		// present, the body text, as in Encountered HTTP status 404: followed by the body.
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			final var bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		final var responseTable = nodeSettings.getResponseMapper() //
			.getTable(exec, response, getResponseType());

		// The second output is the input object itself, unchanged, for downstream nodes.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation message is swapped for a generic prompt, so a node that was never
		// configured reports that it needs configuring.
		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) { // NOSONAR
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The spec comes from the mapper alone, so it is known before execution; an unknown result
		// format fails here with NoSuchElementException.
		final var responseSpec = nodeSettings.getResponseMapper() //
				.getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	/**
	 * Everything needed is in the settings, so loading and saving internals does nothing.
	 */
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Accepts any settings unchecked; validation happens later in configure.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * Nothing to clear, since execute keeps no results in fields.
	 */
	@Override
	protected void reset() {
	}

	/**
	 * Used for the accept header and for both mapper calls, so the spec from configure and the
	 * table from execute agree on the media type.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
