/*
 * Runs one GET request against the browse categories endpoint and turns the JSON reply into a
 * KNIME table. configure validates the settings and asks the selected response mapper for the
 * output table spec. execute builds the URL from the server URL of the incoming config spec, adds
 * the optional locale, limit and offset query parameters, sends the request through an OkHttp
 * client and hands the response to that same mapper. The settings sit in one
 * GetCategoriesNodeSettings instance that saveSettingsTo and loadValidatedSettingsFrom persist, so
 * execute reads whatever was last loaded.
 */
package com.bratavan.nodes.spotify.v1.operation.getcategories;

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

class GetCategoriesNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCategoriesNodeModel.class);

	/**
	 * Current settings; loadValidatedSettingsFrom overwrites this instance in place, and both
	 * configure and execute read from it.
	 */
	private final GetCategoriesNodeSettings nodeSettings = new GetCategoriesNodeSettings();

	protected GetCategoriesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		// With no input port the default config spec supplies the server URL and interceptors.
		// Otherwise the spec of the first input object must be a ConfigPortObjectSpec, or the cast
		// throws ClassCastException.
		final var configPortObjectSpec = getNrInPorts() == 0 ? //
			ConfigPortObjectSpec.DEFAULT : //
			(ConfigPortObjectSpec) inObjects[0].getSpec();

		var serverUrl = configPortObjectSpec.getUrl();

		// path parameters
		final var path = "/browse/categories";
		var urlBuilder = HttpUrl.parse(serverUrl + path)
			.newBuilder();

		// query parameters
		if (nodeSettings.localeEnabled()) {
			urlBuilder.addQueryParameter("locale", String.valueOf(nodeSettings.locale()));
		}
		if (nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		}
		if (nodeSettings.offsetEnabled()) {
			urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
		}

		// The built URL carries only the enabled parameters: with limit 20 and offset 40 enabled
		// and locale disabled, it is serverUrl + "/browse/categories?limit=20&offset=40".
		HttpUrl url = urlBuilder.build();
		// Stays null because Request.Builder.method rejects a request body for GET.
		RequestBody requestBody = null;

		var clientBuilder = (new OkHttpClient()).newBuilder();
		// Interceptors from the config spec are added first. The logging interceptor is then
		// registered as a network interceptor, so it sees the request as it is actually sent.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// add log interceptor
		var interceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		// BODY level writes headers and full bodies to the debug log; the value of the
		// Authorization header is redacted in those lines.
		interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		interceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(interceptor);

		final var client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		// set http method
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);

		// set accept type
		requestBuilder.header("accept", getResponseType());

		// build the request
		var request = requestBuilder.build();
		final var call = client.newCall(request);

		exec.setProgress("Receiving response");
		// Blocks until the response arrives; a network failure surfaces as an IOException from
		// this call.
		final var response = call.execute();
		// Any status outside 200 to 299 becomes an IOException holding the code and, when
		// non-empty, the response body, e.g. "Encountered HTTP status 401: ...".
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			final var body = response.body().string();
			if (body != null && !body.isEmpty()) {
				message += ": " + body;
			}
			throw new IOException(message);
		}
		// The mapper chosen by the result format turns the successful response into the first
		// output table; configure built the spec from the same mapper, so the spec and the table
		// match.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// With an input port, the incoming config object is passed through unchanged as the second
		// output.
		return getNrInPorts() == 0 ?
				new PortObject[] {responseTable} :
				new PortObject[] {responseTable, inObjects[0]};
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by one generic message, so the specific reason from
		// validateSettings does not reach the user.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException ex) {
			// update error message
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		return getNrInPorts() == 0 ?
				new PortObjectSpec[] {responseSpec} :
				new PortObjectSpec[] {responseSpec, inSpecs[0]};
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

	/**
	 * Settings are not checked here; loading goes straight to loadValidatedSettingsFrom.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

    /**
     * Used both as the accept header and as the content type given to the response mapper.
     */
    private String getResponseType() {
		return "application/json";
	}
}
