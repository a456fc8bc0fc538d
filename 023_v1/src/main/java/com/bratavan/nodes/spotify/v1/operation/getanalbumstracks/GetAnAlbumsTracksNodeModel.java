/*
 * Runs one HTTP GET for an album's tracks and turns the response into a KNIME table. execute takes
 * the server URL and client interceptors from the incoming config spec, puts the album id into the
 * path, and adds market, limit and offset as query parameters only when enabled. The request
 * carries an accept header of application/json. A non-success status becomes an IOException with
 * the code and body; otherwise the selected response mapper builds the table. configure validates
 * the same settings and derives the output spec from that mapper, and the config input is passed
 * through as the second output.
 */
package com.bratavan.nodes.spotify.v1.operation.getanalbumstracks;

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
 * Node model for the "GetAnAlbumsTracks" node, sending the request with the OkHttp client.
 * 
 *
 */
class GetAnAlbumsTracksNodeModel extends NodeModel {

	/**
	 * Receives the HTTP traffic log at debug level.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetAnAlbumsTracksNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute; saveSettingsTo writes
     * it back as it is.
     */
    private final GetAnAlbumsTracksNodeSettings nodeSettings;

	/**
	 * Constructor for the node model.
	 */
	protected GetAnAlbumsTracksNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
		this.nodeSettings = new GetAnAlbumsTracksNodeSettings();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
			throws Exception {

		ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port the default spec supplies the URL and interceptors; with one, the
		// first input's spec is cast to ConfigPortObjectSpec.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}		
	
		String serverUrl = configPortObjectSpec.getUrl();
		
		String path = "/albums/{id}/tracks";
		
		// The id goes through Utils.encodeUrlPathComponent before it replaces the placeholder;
		// configure has already rejected a null or empty id.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));

		// The strings are joined without a separator, so the leading slash of the path sits
		// between the server URL and the album segment.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Disabled parameters are left out entirely rather than sent empty; with only limit
		// enabled at 20, the query is just limit=20.
		if (nodeSettings.marketEnabled()) {
			urlBuilder.addQueryParameter("market", String.valueOf(nodeSettings.market()));
		}
		if (nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		}
		if (nodeSettings.offsetEnabled()) {
			urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
		}
		HttpUrl url = urlBuilder.build();
		
		// GET must not carry a body in OkHttp, so the body passed to method stays null.
		RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

		configPortObjectSpec.addInterceptors(clientBuilder);

		// Logs request and response bodies through LOGGER.debug as a network interceptor, with the
		// Authorization header value redacted in the output.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);

		// The same media type is handed to the mapper below, so the accept header and the parsing
		// agree.
		requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();

		final Call call = client.newCall(request);		
		exec.setProgress("Receiving response");
		// Blocks until the response arrives; a transport failure is thrown as IOException from
		// execute.
		final Response response = call.execute();

		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			// Reads the whole error body into the message; an empty body leaves just the status,
			// for example "Encountered HTTP status 404".
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			} 
			throw new IOException(message);
		} 
		
		// The mapper is resolved from the stored identifier on every run and reads the response
		// body.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// Output order matches the factory: the table first, then the unchanged config port
		// object.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		// Any validation failure is replaced by one generic message, so the specific reason
		// (missing Id or result format) does not appear here.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The output spec comes from the mapper and the fixed media type alone, with no server
		// call.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// nothing to do here

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// nothing to do here
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		// Writes the model's current settings unchanged.
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// nothing to do here
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		// Settings are not checked on load; the check happens in configure through
		// validateSettings.
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {
		// nothing to do here
	}
    
	/**
	 * Fixed media type shared by the accept header, getTable and getSpec.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
