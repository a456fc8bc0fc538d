/*
 * Sends one HTTP PUT to /playlists/{id}/followers on the server URL taken from the incoming config
 * port, with the settings' JSON body, and turns the response into a table through the selected
 * ResponseMapper. configure validates the settings and predicts the output spec from the same
 * mapper and response type. Both therefore depend on settings loaded through
 * loadValidatedSettingsFrom. The incoming config port object is passed on unchanged as the second
 * output, so later nodes can chain further calls. A non-success status fails execution with the
 * status code and response body.
 */
package com.bratavan.nodes.spotify.v1.operation.followplaylist;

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

class FollowPlaylistNodeModel extends NodeModel
{
	private static final NodeLogger LOGGER = NodeLogger.getLogger(FollowPlaylistNodeModel.class);

	/**
	 * Filled by loadValidatedSettingsFrom and read by configure and execute; separate from the
	 * dialog's instance.
	 */
	private final FollowPlaylistNodeSettings nodeSettings = new FollowPlaylistNodeSettings();

	protected FollowPlaylistNodeModel(PortType[] inPorts, PortType[] outPorts)
	{
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the DEFAULT config is used. Otherwise the first input's spec supplies
		// the server URL and the interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT; 
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/playlists/{playlist_id}/followers";
		// String.valueOf turns a null id into the text "null", but configure rejects a null or
		// empty id before execute runs.
		path = path.replace("{playlist_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.playlistId())));
		// The server URL and the path are joined as plain strings, so a server URL ending in "/"
		// produces a double slash. HttpUrl.parse returns null for a string that is not a valid
		// http or https URL, and newBuilder would then throw NullPointerException.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = RequestBody.create(new byte[]{}, null);
		// The body text is sent as application/json.
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the config spec go in first, followed by a network-level logger. The
		// logger sees the request as sent on the wire, including headers added earlier, at full
		// body detail with Authorization redacted.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((msg) -> LOGGER.debug(msg));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("PUT", requestBody);
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// Blocks until the server answers; exceptions from network failures propagate and fail the
		// node.
		final Response response = call.execute();

		// Example: status 404 with body "not found" gives the message "Encountered HTTP status
		// 404: not found". With an empty body the message stops after the code.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The same empty response type is passed here and in configure, so the table matches the
		// predicted spec.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// The output array length follows the number of inputs, matching the spec array built in
		// configure.
		if (getNrInPorts() == 0) {
			return new PortObject[]{responseTable};
		} else {
			return new PortObject[]{responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		// Any specific validation message is replaced by a generic prompt to configure the node.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}

		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		} else {
			return new PortObjectSpec[]{responseSpec, inSpecs[0]};
		}
	}

	/**
	 * There is no internal state to restore or persist, so both hooks are empty.
	 */
	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Nothing is checked here; checking happens in configure, after loadValidatedSettingsFrom has
	 * stored the values.
	 */
	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

	/**
	 * Response type handed to the mapper for both spec and table; always the empty string.
	 */
	private String getResponseType() {
		return "";
	}
}
