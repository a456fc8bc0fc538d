/*
 * Sends a POST to an organization's alert-rules endpoint and turns the reply into a table.
 * configure validates the stored settings and reports the output specs. execute then takes the
 * server URL and interceptors from the incoming configuration port, builds the URL and JSON body
 * from the settings, and sends the call with OkHttp. A successful response goes to the chosen
 * response mapper. Both steps read one settings object, which loadValidatedSettingsFrom fills.
 */
package com.bratavan.nodes.sentry.v0.operation.createametricalertruleforanorganization;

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

class CreateAMetricAlertRuleForAnOrganizationNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateAMetricAlertRuleForAnOrganizationNodeModel.class);

	private final CreateAMetricAlertRuleForAnOrganizationNodeSettings nodeSettings =
			new CreateAMetricAlertRuleForAnOrganizationNodeSettings();

	protected CreateAMetricAlertRuleForAnOrganizationNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects,
			final ExecutionContext exec) throws Exception {
		// With no input port a default configuration is used; otherwise the spec of the first
		// input object supplies the URL and interceptors.
		final ConfigPortObjectSpec configPortObjectSpec = (getNrInPorts() == 0)
				? ConfigPortObjectSpec.DEFAULT
				: (ConfigPortObjectSpec)inObjects[0].getSpec();
		final String serverUrl = configPortObjectSpec.getUrl();
		
		String path = "/api/0/organizations/{organization_id_or_slug}/alert-rules/";
		// The placeholder is replaced with the slug after passing it through
		// Utils.encodeUrlPathComponent; configure has already rejected a null or empty slug.
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));

		// Server URL and path are joined as plain strings; HttpUrl.parse returns null for a
		// malformed result, and newBuilder then throws a NullPointerException.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		final HttpUrl url = urlBuilder.build();

		RequestBody requestBody = RequestBody.create(new byte[] {}, null);
		// The body text from the settings is sent unchanged as JSON.
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// BODY level writes headers and bodies to the debug log with the Authorization value
		// redacted; it is added after the configuration's interceptors, so it sees the request
		// after they have run.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// Any status outside 200 to 299 fails the node; e.g. a 400 with body {"detail":"x"} gives
		// "Encountered HTTP status 400: {"detail":"x"}", while an empty body leaves just the
		// status.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		final BufferedDataTable responseTable = nodeSettings
				.getResponseMapper().getTable(exec, response,
						getResponseType());
		// The input configuration object is passed on unchanged; the array length has to match the
		// output ports declared by the factory.
		if (getNrInPorts() == 0) {
			return new PortObject[]{responseTable};
		} else {
			return new PortObject[]{responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
			throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			// Every validation detail is replaced by one generic message that asks the user to
			// configure the node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// Derived from the selected mapper and the fixed response type, so downstream nodes know
		// the columns before execution.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper()
				.getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		} else {
			return new PortObjectSpec[]{responseSpec, inSpecs[0]};
		}
	}

	@Override
	protected void loadInternals(final File nodeInternDir,
			final ExecutionMonitor exec)
					throws IOException, CanceledExecutionException {
		// Nothing to do
	}

	@Override
	protected void saveInternals(final File nodeInternDir,
			final ExecutionMonitor exec)
					throws IOException, CanceledExecutionException {
		// Nothing to do
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Nothing is checked when settings are loaded; invalid values only show up later in configure.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings)
			throws InvalidSettingsException {
		// Nothing to do
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
			throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// Nothing to do
	}

	private String getResponseType() {
		return "application/json";
	}
}
