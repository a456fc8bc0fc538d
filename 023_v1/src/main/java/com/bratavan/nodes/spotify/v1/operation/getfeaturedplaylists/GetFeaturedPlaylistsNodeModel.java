/*
 * Runs the featured-playlists request and turns the reply into a table. execute reads the server
 * URL from the incoming config spec and adds locale, limit and offset as query parameters only
 * when their flags are set. It then sends a GET with a JSON accept header through an OkHttp client
 * that carries the config's interceptors plus a debug logger, and passes the response to the
 * selected mapper. configure validates settings and derives the output spec from the same mapper
 * and response type, so the spec and the produced table agree. loadValidatedSettingsFrom fills the
 * shared settings object, and configure and execute read it.
 */
package com.bratavan.nodes.spotify.v1.operation.getfeaturedplaylists;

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

class GetFeaturedPlaylistsNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetFeaturedPlaylistsNodeModel.class);

	private final GetFeaturedPlaylistsNodeSettings nodeSettings = new GetFeaturedPlaylistsNodeSettings();

	protected GetFeaturedPlaylistsNodeModel(final PortType[] inPorts,
			final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects,
			final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// The default config is used only when the node has no input port. With the factory's one
		// input this branch is skipped, and the first input's spec is cast to a config spec.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/browse/featured-playlists";

		// The path is joined to the server URL as plain text. HttpUrl.parse returns null for an
		// unparseable URL, and newBuilder then throws NullPointerException.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path)
				.newBuilder();
		// A parameter is added only when its flag is on. With limit 20 and only limitEnabled on,
		// the URL ends in ?limit=20. With all three flags off, there is no query string.
		if (nodeSettings.localeEnabled()) {
			urlBuilder.addQueryParameter("locale", String.valueOf(nodeSettings.locale()));
		}
		if (nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		}
		if (nodeSettings.offsetEnabled()) {
			urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
		}
		final HttpUrl url = urlBuilder.build();

		// Stays null because OkHttp rejects a request body on GET.
		RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient()
				.newBuilder();
		// Network interceptors run after application interceptors, so the logger sees the request
		// as finally sent. Its Authorization header is redacted from the log.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				msg -> LOGGER.debug(msg));
		// BODY level writes full request and response bodies to the debug log.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the response arrives and throws IOException on network failure.
		final Response response = call.execute();
		// Any non-2xx status becomes an IOException. For example, a 404 gives "Encountered HTTP
		// status 404", followed by ": " and the body text when that text is non-empty.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// Passes the same response type as configure, so the table matches the declared spec.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
				.getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
			throws InvalidSettingsException {
		// Every validation failure is replaced by one generic message, so the specific reason does
		// not reach the user.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException(
					"Missing configuration – please configure the node.");
		}
		// A format that names no mapper raises NoSuchElementException here rather than
		// InvalidSettingsException.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper()
				.getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void loadInternals(final File nodeInternDir,
			final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(final File nodeInternDir,
			final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Left empty, so stored settings are not checked before loadValidatedSettingsFrom. The checks
	 * happen in configure instead.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings)
			throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
			throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

	/**
	 * One value serves as the accept header and as the type given to the mapper in both configure
	 * and execute.
	 */
	private String getResponseType() {
		return "application/json";
	}

}
