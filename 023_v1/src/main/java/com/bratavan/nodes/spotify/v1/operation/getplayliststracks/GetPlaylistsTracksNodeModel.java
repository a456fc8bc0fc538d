/*
 * Sends a GET request for a playlist's tracks and returns the JSON response as a table, passing
 * the incoming config port through unchanged. The request URL combines the config spec's server
 * URL, the encoded playlist id in the path, and only those query parameters whose enabled flag is
 * set. The OkHttp client gets the config spec's interceptors plus a debug logger. The selected
 * response mapper turns a successful response into a table. configure validates the settings and
 * asks the same mapper for the table spec, so the spec known before execution matches the executed
 * output.
 */
package com.bratavan.nodes.spotify.v1.operation.getplayliststracks;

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

/**
 * This is the model implementation of the request for a playlist's tracks.
 *
 */
@SuppressWarnings("nls")
class GetPlaylistsTracksNodeModel extends NodeModel {

	/**
	 * Basic logger to be used in nodes for logging.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetPlaylistsTracksNodeModel.class);

	/**
	 * Holds the node's current settings. It is filled only by loadValidatedSettingsFrom, because
	 * validateSettings performs no checks.
	 */
	private final GetPlaylistsTracksNodeSettings nodeSettings = new GetPlaylistsTracksNodeSettings();

	/**
	 * Constructor for the node model.
	 */
	protected GetPlaylistsTracksNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		// create request url
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the default config spec supplies the server URL and interceptors.
		// Otherwise the spec of the connected config object supplies them.
		if (this.getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/playlists/{playlist_id}/tracks";
		// The id goes through Utils.encodeUrlPathComponent before it replaces the placeholder.
		// String.valueOf turns a null id into the text "null".
		path = path.replace("{playlist_id}",
				Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.playlistId())));
		// Query parameters are added through the builder, which percent-encodes them. For example,
		// with only limit enabled at 20, the URL ends in /tracks?limit=20, and a disabled offset
		// is left out entirely.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		if (nodeSettings.marketEnabled()) {
			urlBuilder.addQueryParameter("market", String.valueOf(nodeSettings.market()));
		}
		if (nodeSettings.fieldsEnabled()) {
			urlBuilder.addQueryParameter("fields", String.valueOf(nodeSettings.fields()));
		}
		if (nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		}
		if (nodeSettings.offsetEnabled()) {
			urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
		}
		if (nodeSettings.additionalTypesEnabled()) {
			urlBuilder.addQueryParameter("additional_types", String.valueOf(nodeSettings.additionalTypes()));
		}
		final HttpUrl url = urlBuilder.build();
		// create the request
		RequestBody requestBody = null;
		// create the client
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the config spec are added to the builder before the logging
		// interceptor, which is registered separately as a network interceptor.
		configPortObjectSpec.addInterceptors(clientBuilder);
		// add logging interceptor
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
		// Full request and response bodies are sent to the node's debug log. The value of the
		// Authorization header is redacted there.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// GET is sent with a null body, because OkHttp rejects a body for GET.
		requestBuilder.method("GET", requestBody);
		// The accept header uses the same content type that is later passed to the mapper for the
		// table and the spec.
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the server answers. The progress calls above only change the displayed
		// message.
		final Response response = call.execute();
		// Any non-2xx status fails execution with an IOException that includes the response body
		// when one is present. For example, status 404 with body text B produces "Encountered HTTP
		// status 404: B".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// create the response table
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
				getResponseType());
		// Outputs are ordered as the response table first and the unchanged config port object
		// second, matching the output ports declared by the factory.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			// Any validation failure is rethrown with a generic prompt to configure the node,
			// replacing the original exception's message.
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The spec comes from the same mapper and response type that execute uses, so downstream
		// nodes see the columns before the request runs.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		// The incoming config spec is passed through unchanged as the second output spec.
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	@Override
	protected void reset() {
		// no internal resources to be reset
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// no internal resources to be saved / loaded
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// no internal resources to be saved / loaded
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		// Writes the current settings object as it stands.
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// do not validate – we do it in configure() or during execution
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		// Loads without prior checks. Validation happens later, in configure.
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * The single content type is shared by the accept header, the mapper's table and the output
	 * spec.
	 */
	private String getResponseType() {
		return "application/json";
	}

}
