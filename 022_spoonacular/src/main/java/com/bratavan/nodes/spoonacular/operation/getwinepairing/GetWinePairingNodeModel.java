/*
 * Executes the node by sending one HTTP GET to the server's /food/wine/pairing path and turning
 * the response into a table. The server URL and extra interceptors come from the config port spec,
 * or from a default when there is no input port. The query values come from the settings loaded by
 * loadValidatedSettingsFrom. configure validates those settings and reports the output spec before
 * any run. execute fails with IOException on a non-2xx status; otherwise it hands the response to
 * the selected mapper and forwards the input config unchanged as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.getwinepairing;

import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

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
 * Node model of the "GetWinePairingNode" node.
 * 
 */
class GetWinePairingNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetWinePairingNodeModel.class);

	/**
	 * Filled by loadValidatedSettingsFrom and read by configure and execute.
	 * validateSettings(NodeSettingsRO) is empty, so checks happen in configure.
	 */
	private final GetWinePairingNodeSettings nodeSettings = new GetWinePairingNodeSettings();

	/**
	 * Constructor for the node model.
	 */
	protected GetWinePairingNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the default spec supplies the server URL and interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();

		final String path = "/food/wine/pairing";
		// The path is joined to the base as text, so any path in the server URL stays ahead of
		// /food/wine/pairing.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// food is always sent. maxPrice is added only when enabled, and its text is sent as
		// stored, with no numeric check.
		urlBuilder.addQueryParameter("food", String.valueOf(nodeSettings.food()));
		if (nodeSettings.maxPriceEnabled()) {
			urlBuilder.addQueryParameter("maxPrice", String.valueOf(nodeSettings.maxPrice()));
		}
		final HttpUrl url = urlBuilder.build();

		final OkHttpClient client;
		// A GET carries no body, and OkHttp rejects a non-null body for GET.
		final RequestBody requestBody = null;
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config spec's interceptors are added first. The logging interceptor is a network
		// interceptor that logs full bodies at debug level with the x-api-key header masked.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("x-api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the server answers. The progress text is set just before.
		final Response response = call.execute();
		// On a non-2xx status the body is appended when present, for example a 404 with a JSON
		// error body gives "Encountered HTTP status 404: " followed by that body.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
				getResponseType());
		// The output count follows the input port count, matching the spec array built in
		// configure.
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
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// The specific message from validateSettings is replaced by a generic prompt.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The spec depends only on the chosen mapper and the fixed JSON type, so it is known
		// before any request is sent.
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
	protected void loadInternals(final File internDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File internDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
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
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {
	}

	/**
	 * Used both as the accept header and by the mapper for spec and table, so the two stay
	 * consistent.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
