/*
 * Sends the configured JSON body as a POST to an organization's spike protections path and turns
 * the reply into a table. The server URL and extra interceptors come from the config spec on the
 * input port, and the path placeholder is filled with the URL-encoded organization id or slug. A
 * non-successful status fails the node with the status and response body. Otherwise the selected
 * response mapper builds the table, and the input config object is passed through as the second
 * output. configure validates the settings and derives the table spec from the same mapper, so the
 * spec and the data agree.
 */
package com.bratavan.nodes.sentry.v0.operation.enablespikeprotection;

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
 * Node model of the "EnableSpikeProtection" node, which sends a POST request to
 * the spike protections endpoint of an organization.
 */
class EnableSpikeProtectionNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(EnableSpikeProtectionNodeModel.class);

	private final EnableSpikeProtectionNodeSettings nodeSettings;

	protected EnableSpikeProtectionNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);

		nodeSettings = new EnableSpikeProtectionNodeSettings();
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port, the default spec supplies the server URL and only the table is
		// returned; with one, the input's spec is used.
		if (getNrInPorts() == 0)
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		else
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();

		final var serverUrl = configPortObjectSpec.getUrl();

		// For an id or slug of acme, the path becomes /api/0/organizations/acme/spike-protections/
		// before it is appended to the server URL.
		String path = "/api/0/organizations/{organization_id_or_slug}/spike-protections/";
		path = path //
				.replace("{organization_id_or_slug}",
						Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
		// HttpUrl.parse returns null for a string that is not a well-formed http or https URL, so
		// newBuilder then throws NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = RequestBody.create(new byte[0], null);
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Logs at debug level through the node logger; as a network interceptor it sees each
		// request as sent, including headers added by interceptors that run before it.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");

		// Blocks until the response arrives; connection failures throw IOException and fail the
		// node.
		Response response = call.execute();

		// isSuccessful covers statuses 200 to 299; a 404 with body "not found" becomes the message
		// "Encountered HTTP status 404: not found".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		BufferedDataTable responseTable = nodeSettings.getResponseMapper() //
				.getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0)
			return new PortObject[] { responseTable };
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation error is replaced by one generic message, so configure only reports that
		// the node needs configuring while the dialog shows the specific reason.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0)
			return new PortObjectSpec[] { responseSpec };
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	/**
	 * Shared by configure and execute, so the spec and the table are built for the same response
	 * type.
	 */
	private String getResponseType() {
		return "";
	}

	/**
	 * No state is kept beyond the settings, so there are no internals to load or save.
	 */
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

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// Validation is done in the NodeDialogPane and when the specs are
		// available in configure whether all required settings are available.
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}
}
