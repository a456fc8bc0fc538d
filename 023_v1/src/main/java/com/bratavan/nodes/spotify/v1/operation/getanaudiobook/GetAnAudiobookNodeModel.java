/*
 * Sends one HTTP GET for an audiobook by id and turns the response into a KNIME table. execute
 * takes the server URL and the auth interceptors from the incoming config spec and builds the URL
 * from the id and the optional market setting. It then sends the request through an OkHttp client
 * with debug logging and hands the response to the response mapper chosen in the settings.
 * configure validates the settings and derives the output spec from that same mapper, so the spec
 * and the executed table come from one place. The node's only state is a
 * GetAnAudiobookNodeSettings instance, which the framework loads and saves.
 */
package com.bratavan.nodes.spotify.v1.operation.getanaudiobook;

import com.bratavan.nodes.spotify.v1.Utils;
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

class GetAnAudiobookNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetAnAudiobookNodeModel.class);

	private final GetAnAudiobookNodeSettings nodeSettings = new GetAnAudiobookNodeSettings();

	protected GetAnAudiobookNodeModel(PortType[] inPorts, PortType[] outPorts) {

		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the built-in default config is used. Otherwise the spec of the config
		// port object supplies the server URL and the authentication.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/audiobooks/{id}";

		// The id is path-encoded before substitution, so the result is serverUrl followed by
		// /audiobooks/ and the encoded id, with the id kept as a single path segment.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));

		// build request URL
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		// set query parameters
		if (nodeSettings.marketEnabled()) {
			// The market query parameter is added only when enabled, and addQueryParameter encodes
			// the value itself.
			urlBuilder.addQueryParameter("market", String.valueOf(nodeSettings.market()));
		}

		HttpUrl url = urlBuilder.build();
		// GET must carry a null body, because OkHttp's method() rejects a non-null body for GET.
		RequestBody requestBody = null;

		OkHttpClient.Builder clientBuilder = (new OkHttpClient()).newBuilder();

		// set auth. interceptor(s)
		configPortObjectSpec.addInterceptors(clientBuilder);

		// add logging interceptor
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((logMessage) -> {
			LOGGER.debug(logMessage);
		});
		// BODY level logs headers and full bodies at debug level. The Authorization header is
		// masked so credentials set by the auth interceptors do not reach the log.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		// Added last and as a network interceptor, it sees the request after the interceptors
		// added earlier by the config spec.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// The accept header and the mapper both use getResponseType, so the format requested is
		// the one the mapper reads.
		requestBuilder.header("accept", getResponseType());

		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		Response response = call.execute();
		// Any status outside 200–299 fails the node with an IOException that carries the code and,
		// if present, the response body text.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// The input config object goes through unchanged as the second output, so later nodes can
		// reuse it.
		if (getNrInPorts() == 0) {
			// source node
			return new PortObject[] { responseTable };
		} else {
			// processor node
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		try {
			// Any validation failure is replaced with one generic message that asks the user to
			// configure the node.
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The spec comes from the same mapper and response type that execute uses, so downstream
		// nodes see the columns before the node runs.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			// source node
			return new PortObjectSpec[] { responseSpec };
		} else {
			// processor node
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}

	}

	/**
	 * The node persists only its settings, so there is nothing to load or save here, and reset has
	 * nothing to clear.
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
	 * Incoming settings are not checked here; validity is checked in configure and in the dialog's
	 * save.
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

		// nothing to reset
	}

	private String getResponseType() {
		return "application/json";
	}

}
