/*
 * Sends one POST request that provisions an organization member and turns the JSON reply into
 * output. configure validates the settings and publishes the table spec from the chosen response
 * mapper. execute builds the URL from the config port's server address and the organization path
 * segment, sends the body from the settings, and maps a successful response to a table.
 * loadValidatedSettingsFrom fills the settings object and saveSettingsTo writes it, so configure
 * and execute use whatever was last loaded. A non-success status ends execution with an
 * IOException.
 */
package com.bratavan.nodes.sentry.v0.operation.provisionaneworganizationmember;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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
 * Node model for the "Provision a New Organization Member" node.
 *
 */
class ProvisionANewOrganizationMemberNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(ProvisionANewOrganizationMemberNodeModel.class);

	private final ProvisionANewOrganizationMemberNodeSettings nodeSettings = new ProvisionANewOrganizationMemberNodeSettings();

	/**
	 * Constructor for the node model.
	 *
	 * @param inPorts  The input port types.
	 * @param outPorts The output port types.
	 */
	protected ProvisionANewOrganizationMemberNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the default config spec supplies the server URL and interceptors;
		// the factory creates one input, so the else branch is the one used there.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();
		// The value passed through Utils.encodeUrlPathComponent replaces the placeholder; a value
		// that encodes to acme gives /api/0/organizations/acme/scim/v2/Users.
		String path = "/api/0/organizations/{organization_id_or_slug}/scim/v2/Users";
		path = path.replace("{organization_id_or_slug}",
				Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));

		// Build URL
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		final HttpUrl url = urlBuilder.build();

		RequestBody requestBody = RequestBody.create(new byte[0], null);

		// The body text from the settings is sent as UTF-8 with content type application/json.
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Add request and response interceptors (e.g. to modify headers, URL,
		// parameters, request body, response etc.)
		configPortObjectSpec.addInterceptors(clientBuilder);

		// add logging interceptor
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				logMessage -> LOGGER.debug(logMessage));
		// BODY level logs request and response lines, headers and bodies, all at debug level
		// through the node logger.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the log
		loggingInterceptor.redactHeader("Authorization");
		// As a network interceptor added last, it sees the request as actually sent, after any
		// changes made by the interceptors from the config spec.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();

		// Build request
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");

		requestBuilder.method("POST", requestBody);

		// The Accept header asks for the same media type that getResponseType later passes to the
		// mapper.
		requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// Synchronous: blocks until the server answers or the client's timeouts expire.
		final Response response = call.execute();
		// For a non-2xx status, the body text is appended to the message; a 400 with body
		// {"detail":"x"} gives Encountered HTTP status 400: {"detail":"x"}, while an empty body
		// leaves only the status.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}

			throw new IOException(message);
		}

		// The mapper reads the response, and its table becomes the first output.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
				getResponseType());
		// The config port object is passed through unchanged as the second output.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Validate node settings.
		try {
			// Any validation failure is replaced by one generic message, so the specific reason
			// appears only when saving from the dialog.
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException ex) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The spec comes from the mapper without sending a request, so downstream nodes can see
		// the columns before execution.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// Not used.
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// Not used.
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Incoming settings are not checked here; loadValidatedSettingsFrom accepts them, and problems
	 * surface in configure.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// Not used.
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// Not used.
	}

	/**
	 * One fixed media type serves as the Accept header and as the type given to the mapper for
	 * both the spec and the table.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
