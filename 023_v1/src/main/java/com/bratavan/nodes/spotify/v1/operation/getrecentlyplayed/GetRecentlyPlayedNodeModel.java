/*
 * Runs the node. It turns the saved settings into a GET request on the recently-played path of the
 * server URL taken from the configuration port, sends the request through OkHttp, and converts the
 * response into a table with the chosen response mapper. configure builds the same table at spec
 * level, so downstream nodes see the columns before execution. The configuration port object is
 * passed through unchanged as the second output. One GetRecentlyPlayedNodeSettings instance is
 * filled by loadValidatedSettingsFrom and read by both configure and execute.
 */
package com.bratavan.nodes.spotify.v1.operation.getrecentlyplayed;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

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

/**
 * Model for the get-recently-played node.
 */
class GetRecentlyPlayedNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetRecentlyPlayedNodeModel.class);

	private final GetRecentlyPlayedNodeSettings nodeSettings;

	/**
	 * Constructor.
	 *
	 * @param inPortTypes  types of input ports
	 * @param outPortTypes types of output ports
	 */
	protected GetRecentlyPlayedNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
		super(inPortTypes, outPortTypes);
		nodeSettings = new GetRecentlyPlayedNodeSettings();
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the default config spec is used; the factory creates exactly one
		// input port, so the else branch is the one taken there.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/me/player/recently-played";

		// HttpUrl.parse yields null for a URL it cannot parse, so a malformed server URL ends
		// execution with a NullPointerException here.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl+path).newBuilder();

		// A parameter is added only when its checkbox was ticked; for example, with only limit
		// enabled at 20, the query becomes ?limit=20.
		if (nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		}

		if (nodeSettings.afterEnabled()) {
			urlBuilder.addQueryParameter("after", String.valueOf(nodeSettings.after()));
		}

		if (nodeSettings.beforeEnabled()) {
			urlBuilder.addQueryParameter("before", String.valueOf(nodeSettings.before()));
		}

		final HttpUrl url = urlBuilder.build();
		final RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config spec's interceptors run as application interceptors and the logger runs as a
		// network interceptor, so the log shows the request as sent, including any headers those
		// interceptors add.
		configPortObjectSpec.addInterceptors(clientBuilder);

		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		// BODY level writes full request and response bodies to the debug log.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");

		// GET is sent with a null body because OkHttp rejects a request body for GET.
		requestBuilder.method("GET", requestBody);
		// The same type is passed to the mapper later, so the accept header and the parsing agree.
		requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// This blocks the executing thread; network failures surface here as IOException.
		final Response response = call.execute();

		// Any status outside 2xx fails the node with the code and, if present, the body text, as
		// in "Encountered HTTP status 401: ..." followed by the body.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message = message + ": " + bodyString;
			}
			throw new IOException(message);
		}

		final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
				.getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] {responseTable};
		} else {
			return new PortObject[] {responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			// Any validation failure is replaced by a generic prompt to configure the node, so the
			// original reason is not shown.
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}

		// Uses the same mapper and response type as execute, so the configured columns match the
		// executed ones.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		} else { // getNrInPorts() == 1
			// Forwards the input spec as the second output spec, matching the pass-through in
			// execute.
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {}

	/**
	 * @return response type to be set in header, and to choose mapper
	 */
	private String getResponseType() {
		return "application/json";
	}

}
