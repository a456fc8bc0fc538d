/*
 * Runs the episode lookup: configure checks the settings and announces the output specs, and
 * execute sends one HTTP GET to the episodes endpoint and turns the reply into a table. Both read
 * the same nodeSettings, which the framework fills through loadValidatedSettingsFrom. The server
 * URL and any extra request interceptors come from the configuration spec on the input port, and
 * that input object is passed on unchanged as the second output.
 */
package com.bratavan.nodes.spotify.v1.operation.getanepisode;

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
 * This is the model implementation of GetAnEpisode. Gets a single
 * episode identified by its ID.
 *
 */
class GetAnEpisodeNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetAnEpisodeNodeModel.class);

	private final GetAnEpisodeNodeSettings nodeSettings = new GetAnEpisodeNodeSettings();

	/**
	 * Constructor for the node model.
	 */
	protected GetAnEpisodeNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the default configuration spec supplies the server URL and
		// interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();
		String path;
		path = "/episodes/{id}";
		// The id is encoded as one path segment, so an id of "abc" yields the server URL followed
		// by "/episodes/abc".
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf( nodeSettings.id())));
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// The market query parameter is added only when its checkbox was ticked; otherwise the
		// stored market text is ignored.
		if (nodeSettings.marketEnabled()) {
			urlBuilder.addQueryParameter("market", String.valueOf(nodeSettings.market()));
		}
		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = null;
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Logs headers and full bodies of each request and response through the node logger at
		// debug level.
		final var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
			requestBuilder.method("GET", requestBody);
			// The accept header and the response mapper both take getResponseType, so the format
			// asked for is the one the mapper parses.
			requestBuilder.header("accept", getResponseType());

		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		Response response = call.execute();
		// Any status outside 200 to 299 fails the node with an IOException; a 404 with an error
		// body gives "Encountered HTTP status 404: " followed by that body.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final var bodyString = response.body().string();
			if ((bodyString != null) && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// The mapper chosen by resultFormat reads the response body into the output table.
		final var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		// The input configuration object goes out as is, so later nodes can use the same server
		// settings.
		return new PortObject[] { responseTable, inObjects[0] };
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Every validation failure is replaced by one generic message, so the node stays
		// unconfigured until both Id and Result Format are set.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The spec comes from the selected mapper without any request, so later nodes see the
		// columns before execution.
		final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// Nothing to do here.
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// Nothing to do here.
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings)
			throws InvalidSettingsException {
		// Nothing to do here
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
			throws InvalidSettingsException {
		// Settings are checked only in configure, not in validateSettings, so incomplete settings
		// still load without error.
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {
		// Nothing to do here.
	}

	/**
	 * Fixed to JSON for both the accept header and the mapper.
	 */
	private String getResponseType() {
		return "application/json";
	}

}
