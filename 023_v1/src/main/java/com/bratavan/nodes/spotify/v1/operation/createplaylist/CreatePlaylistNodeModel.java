/*
 * Sends one HTTP POST to a user's playlists path and turns the JSON response into a table. The
 * config input's spec supplies the base URL and its own OkHttp interceptors, and a debug-logging
 * interceptor is added after them. The settings body is sent as JSON, and any non-2xx status fails
 * the node with an IOException. configure validates the same settings and derives the table spec
 * from the chosen response mapper without any network call. Both methods return the same port
 * layout: the table first, then the unchanged config object when an input port exists.
 */
package com.bratavan.nodes.spotify.v1.operation.createplaylist;

import com.bratavan.nodes.spotify.v1.Utils;
import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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
 * The &ldquo;<em>CreatePlaylist</em>&rdquo; node model for the &ldquo;Create
 * Playlist&rdquo; node.
 *
 */
class CreatePlaylistNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(CreatePlaylistNodeModel.class);

	/**
	 * Filled only by loadValidatedSettingsFrom, then read by configure and execute.
	 */
	private final CreatePlaylistNodeSettings nodeSettings = new CreatePlaylistNodeSettings();

	/**
	 * Creates a new instance of the {@link CreatePlaylistNodeModel}.
	 *
	 * @param inPortTypes
	 *            the input port types
	 * @param outPortTypes
	 *            the output port types
	 */
	protected CreatePlaylistNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
		super(inPortTypes, outPortTypes);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, a default spec supplies the URL and interceptors. Otherwise they
		// come from the incoming config object's spec.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();

		// prepare request URL without query string
		String path = "/users/{user_id}/playlists";
		// The id is passed through Utils.encodeUrlPathComponent before it is substituted.
		// String.valueOf would turn a null id into the text "null", but configure already rejects
		// a null or empty id.
		path = path.replace("{user_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.userId())));
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		final HttpUrl url = urlBuilder.build();

		// prepare request body
		RequestBody requestBody = RequestBody.create(new byte[0], null);

		// The settings body is sent verbatim with media type application/json.
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

		// create OkHttpClient builder with interceptors
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The spec's interceptors are registered before the logging interceptor is added.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// As a network interceptor at BODY level, it writes the full request and response, headers
		// and bodies, to the debug log.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();

		// do request
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		// The accept header uses the same fixed type that later drives the response mapper.
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// Blocks until the response arrives. Connection failures propagate as IOException and fail
		// the node.
		final Response response = call.execute();

		// The error message carries the status and any body text, for example "Encountered HTTP
		// status 404: {...}". Reading the body consumes it, which is fine because the method
		// throws right after.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// get response
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		// This must match the port layout that configure returns.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any specific validation message is replaced by a generic prompt to configure the node.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The spec comes only from the mapper and the fixed response type, so downstream nodes can
		// be configured before execution.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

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

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {

	}

	/**
	 * validateSettings accepts anything, so this is where stored values enter the model. configure
	 * checks them afterwards.
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {

	}

	/**
	 * One fixed media type is shared by the accept header, the mapper's table and the mapper's
	 * spec.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
