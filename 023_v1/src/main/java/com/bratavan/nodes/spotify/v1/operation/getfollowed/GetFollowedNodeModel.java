/*
 * Sends one GET request to "/me/following" under the base URL taken from the incoming config spec,
 * with query parameters built from the node settings. It then turns a successful JSON response
 * into a table using the mapper that the result-format setting selects. The HTTP client combines
 * the interceptors supplied by the config spec with a body-level logging interceptor. configure
 * validates the settings and predicts the output table spec with the same mapper, and both
 * configure and execute pass the input config object through as the second output. Settings
 * persist via GetFollowedNodeSettings, and the node keeps no internals between runs.
 */
package com.bratavan.nodes.spotify.v1.operation.getfollowed;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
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
 * This is the model implementation of GetFollowed.
 *
 */
class GetFollowedNodeModel extends NodeModel {
	private final static NodeLogger LOGGER = NodeLogger.getLogger(GetFollowedNodeModel.class);

	private final GetFollowedNodeSettings nodeSettings = new GetFollowedNodeSettings();

	/**
	 * Constructor for the node model.
	 */
	protected GetFollowedNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		ConfigPortObjectSpec configPortObjectSpec;
		// With zero input ports the default config spec is used. The factory shown always declares
		// one input port, so the else branch is the one taken there.
		if (this.getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		// Spotify API endpoint:
		final var url = configPortObjectSpec.getUrl() + "/me/following";
		// HttpUrl.parse returns null for a base URL it cannot parse, in which case newBuilder
		// throws a NullPointerException.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
		urlBuilder.addQueryParameter("type", String.valueOf(nodeSettings.type()));
		// Optional parameters are sent only when their checkbox flag is set. For example, with
		// limit enabled at 20 and after disabled, the query becomes "?type=artist&limit=20".
		if (nodeSettings.afterEnabled()) {
			urlBuilder.addQueryParameter("after", String.valueOf(nodeSettings.after()));
		}
		if (nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		}

		final var clientUrl = urlBuilder.build();
		// A GET carries no body, and OkHttp's Request.Builder.method rejects a non-null body for
		// GET.
		final RequestBody requestBody = null;

		// Create HTTP client with network interceptors:
		final var clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors supplied by the config spec are registered before the logging interceptor
		// is added.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final var logging = new HttpLoggingInterceptor(LOGGER::debug);
		// BODY level logs the headers and bodies of every request and response at debug level.
		logging.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep access tokens out of the log
		logging.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(logging);

		final var client = clientBuilder.build();

		// Create HTTP request:
		final var requestBuilder = new Request.Builder();
		requestBuilder.url(clientUrl);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// The accept header and the content type handed to the mapper share the same value from
		// getResponseType.
		requestBuilder.header("accept", this.getResponseType());
		final var request = requestBuilder.build();

		// Receive HTTP response:
		final var call = client.newCall(request);
		exec.setProgress("Receiving response");
		final var response = call.execute();
		// For a non-2xx status the request fails with an IOException whose message includes the
		// code and any response body, for example "Encountered HTTP status 401: {...}".
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			final var body = response.body().string();
			if ((body != null) && !body.isEmpty()) {
				message += ": " + body;
			}
			throw new IOException(message);
		}
		// The mapper is the one whose identifier equals the stored result format; no match throws
		// NoSuchElementException.
		final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response,
				this.getResponseType());

		// The output order is table first, then the unchanged config object, matching the
		// factory's outPorts.
		if (this.getNrInPorts() == 0) {
			return new PortObject[] { responseTable };

		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			// Any validation failure is replaced by one generic message, so the specific reason is
			// not shown.
			this.nodeSettings.validateSettings();

		} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The output spec is computed from the same mapper and content type that execute uses, so
		// the predicted columns match the produced table.
		final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };

		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// nothing to do
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// nothing to do
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		this.nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Nothing is checked here, so any settings are accepted on load; missing required values
	 * surface only in configure.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// nothing to do
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		this.nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// nothing to do
	}

	/**
	 * JSON is the only content type this node requests and maps.
	 */
	private String getResponseType() {
		return "application/json";
	}

}
