/*
 * Fetches the current user's profile with one GET to /me and turns the JSON reply into a KNIME
 * table. configure validates the result format and takes the output spec from the chosen response
 * mapper. execute joins the config spec's server URL with the path and builds an OkHttp client
 * with the config's interceptors and a debug logging interceptor. It then sends the request and
 * gives a successful response to the same mapper. loadValidatedSettingsFrom fills the settings
 * object, and both configure and execute read it.
 */
package com.bratavan.nodes.spotify.v1.operation.getcurrentusersprofile;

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

class GetCurrentUsersProfileNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCurrentUsersProfileNodeModel.class);

	private final GetCurrentUsersProfileNodeSettings nodeSettings = new GetCurrentUsersProfileNodeSettings();

	protected GetCurrentUsersProfileNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		// The factory always builds this model with one input port, so the config spec comes from
		// the first input; the default branch applies only to a model with no input ports.
		final var configPortObjectSpec = getNrInPorts() == 0 ?
				ConfigPortObjectSpec.DEFAULT :
				(ConfigPortObjectSpec) inObjects[0].getSpec();

		var serverUrl = configPortObjectSpec.getUrl();

		// path parameters
		final var path = "/me";
		// No query parameters apply, so the URL is just serverUrl + "/me".
		var urlBuilder = HttpUrl.parse(serverUrl + path)
				.newBuilder();

		HttpUrl url = urlBuilder.build();
		// Stays null because Request.Builder.method rejects a request body for GET.
		RequestBody requestBody = null;

		var clientBuilder = (new OkHttpClient()).newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);

		// add log interceptor
		var interceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		interceptor.redactHeader("Authorization");
		// Registered as a network interceptor after the config interceptors, it logs the final
		// request and response with full bodies at debug level, with the Authorization header
		// value redacted.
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
		final var response = call.execute();
		// Statuses outside 200 to 299 end execution with an IOException carrying the code and any
		// non-empty body, e.g. "Encountered HTTP status 404: ...".
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			final var body = response.body().string();
			if (body != null && !body.isEmpty()) {
				message += ": " + body;
			}
			throw new IOException(message);
		}
		// The mapper is looked up from the stored result format on each call, and the lookup
		// throws NoSuchElementException if no mapper in MAPPERS matches.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// The incoming config object is forwarded unchanged, so later nodes can reuse the same
		// config.
		return getNrInPorts() == 0 ?
				new PortObject[] {responseTable} :
				new PortObject[] {responseTable, inObjects[0]};
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// A failed check is rethrown with a generic message that asks the user to configure the
		// node.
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
	 * Incoming settings are not checked before loadValidatedSettingsFrom applies them.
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

    private String getResponseType() {
		return "application/json";
	}
}
