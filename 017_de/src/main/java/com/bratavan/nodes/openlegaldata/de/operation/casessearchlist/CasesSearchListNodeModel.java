/*
 * Runs a case search as one HTTP GET to "/cases/search/" under a server URL that comes from the
 * spec of an optional config input port, or from a default when there is no input. The text is
 * always sent as a query parameter, and each other setting is sent only when its enable flag is
 * set. The request goes through an OkHttp client that carries the config's interceptors plus
 * debug-level wire logging. A non-success status becomes an IOException; otherwise the selected
 * ResponseMapper turns the response into the output table. configure derives the output spec from
 * the same mapper and response type. When there is an input port, the config object or spec is
 * passed through as a second output.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casessearchlist;

import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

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
 * Node model of the "CasesSearchList" node.
 */
class CasesSearchListNodeModel extends NodeModel {
	private static final NodeLogger LOGGER = NodeLogger.getLogger(CasesSearchListNodeModel.class);
	/**
	 * Filled only by loadValidatedSettingsFrom; execute and configure read from it.
	 */
	private final CasesSearchListNodeSettings nodeSettings = new CasesSearchListNodeSettings();

	/**
     * Constructor for the node model.
     */
	protected CasesSearchListNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	/**
     * {@inheritDoc}
     */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the built-in default config supplies the URL and interceptors;
		// otherwise the first input's spec is cast to the config type.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/cases/search/";
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		// The text is always sent, and String.valueOf turns a null value into the literal string
		// "null"; addQueryParameter percent-encodes names and values.
		urlBuilder.addQueryParameter("text", String.valueOf(nodeSettings.text()));
		// Disabled filters keep their stored values but are left out of the URL entirely.
		if (nodeSettings.decisionTypeEnabled()) {
			urlBuilder.addQueryParameter("decision_type", String.valueOf(nodeSettings.decisionType()));
		}
		if (nodeSettings.courtLevelOfAppealEnabled()) {
			urlBuilder.addQueryParameter("court_level_of_appeal", String.valueOf(nodeSettings.courtLevelOfAppeal()));
		}
		if (nodeSettings.dateEnabled()) {
			urlBuilder.addQueryParameter("date", String.valueOf(nodeSettings.date()));
		}
		if (nodeSettings.courtJurisdictionEnabled()) {
			urlBuilder.addQueryParameter("court_jurisdiction", String.valueOf(nodeSettings.courtJurisdiction()));
		}
		if (nodeSettings.courtEnabled()) {
			urlBuilder.addQueryParameter("court", String.valueOf(nodeSettings.court()));
		}
		if (nodeSettings.facetModelNameEnabled()) {
			urlBuilder.addQueryParameter("facet_model_name", String.valueOf(nodeSettings.facetModelName()));
		}
		if (nodeSettings.pageEnabled()) {
			urlBuilder.addQueryParameter("page", String.valueOf(nodeSettings.page()));
		}
		if (nodeSettings.pageSizeEnabled()) {
			urlBuilder.addQueryParameter("page_size", String.valueOf(nodeSettings.pageSize()));
		}

		final HttpUrl url = urlBuilder.build();

		// OkHttp does not accept a request body for GET, so the body stays null.
		RequestBody body = null;

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Logging is attached as a network interceptor so it sees the headers actually sent; it
		// logs full bodies at debug level with the Authorization header value redacted.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("GET", body);
		// The accept header and the mapper receive the same response-type string, so the server's
		// format matches the one the mapper parses.
		requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();

		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// A synchronous call that blocks until the response headers arrive.
		final Response response = call.execute();

		// For any non-2xx status, the body text is appended to the message when present, e.g.
		// "Encountered HTTP status 404: ...".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if ((bodyString != null) && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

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
		// Any validation failure is replaced by a generic prompt to configure the node, so the
		// original message is discarded.
		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			// The input spec is passed through unchanged, mirroring the second output of execute.
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	/**
     * {@inheritDoc}
     */
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {

	}

	/**
     * {@inheritDoc}
     */
	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {

	}

	/**
     * {@inheritDoc}
     */
	@Override
	protected void reset() {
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
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	/**
     * {@inheritDoc}
     */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * The single place that reads the response type for both the accept header and mapper calls.
	 */
	private String getResponseType() {
		return nodeSettings.responseType();
	}

}
