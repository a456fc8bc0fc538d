/*
 * Runs the search. On execute it takes the server URL and interceptors from the incoming
 * configuration spec and POSTs the stored JSON body to that URL plus "/searches/locations". It
 * then turns a successful response into a table through the mapper selected in the settings.
 * configure validates the settings and derives the output table spec from that same selected
 * mapper. KNIME fills the settings object through loadValidatedSettingsFrom before configure and
 * execute read it, and the input configuration leaves unchanged as the second output.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchlocationentities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObjectSpec;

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
 * This is the model implementation of the "Search Location Entities" node.
 * Posts the configured search body to the locations search endpoint.
 *
 */
class SearchLocationEntitiesNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(SearchLocationEntitiesNodeModel.class);

	private final SearchLocationEntitiesNodeSettings nodeSettings = new SearchLocationEntitiesNodeSettings();

	/**
	 * Constructor for the node model.
	 */
	protected SearchLocationEntitiesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @throws IOException
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port the default configuration spec is used; with one, the spec of
		// input 0 supplies the URL and the interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
    final String path = "/searches/locations";
    // The path is joined as plain text, so a server URL ending in a slash yields a double slash.
    // HttpUrl.parse returns null for a string it cannot parse, and newBuilder then fails with
    // NullPointerException.
    final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		final HttpUrl url = urlBuilder.build();

		RequestBody body = RequestBody.create(new byte[0], null);
    // The dialog text is sent as it is; it is not parsed or checked as JSON first.
    body = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

		configPortObjectSpec.addInterceptors(clientBuilder);

		// Logs full request and response bodies at debug level. Because it is a network
		// interceptor, it sees the headers as actually sent, and the value of the user key header
		// is replaced in that log.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(s -> {
			LOGGER.debug(s);
		});
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("X-cb-user-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("POST", body);

		// add HTTP headers
		requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// Blocks until the response arrives; network failures come out of this call as
		// IOException.
		final Response response = call.execute();

		// Any status outside 200–299 fails the node, and a non-empty response body is appended to
		// the message. For example, a 404 with an empty body gives "Encountered HTTP status 404".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if ((bodyString != null) && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// Passes the same type as the accept header, so the mapper reads the body in the format
		// that was requested.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// Returns the input configuration object untouched, so downstream nodes can reuse it.
		if (getNrInPorts() == 0) {
			return new PortObject[] {responseTable};
		} else {
			return new PortObject[] {responseTable, inObjects[0]};
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			// Any validation failure is replaced by this one generic message, so its original
			// wording is not shown.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// Builds the output table spec from the selected mapper before execution.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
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
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadInternals(final File internDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File internDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {}

	/**
	 * Fixed to JSON; it serves as the accept header and tells the mapper how to build the spec and
	 * the table.
	 */
	private String getResponseType() {
		return "application/json";
	}

}
