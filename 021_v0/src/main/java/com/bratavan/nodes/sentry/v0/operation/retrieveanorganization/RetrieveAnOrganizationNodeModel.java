/*
 * Sends one GET request for an organization to the server named by the incoming configuration and
 * turns the response into a table. configure checks the settings and predicts the output spec from
 * the chosen result format. execute builds the URL, client and request, fails on any non-success
 * status, and hands the response to that same format's mapper. The incoming configuration object
 * is passed on unchanged as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanorganization;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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
 * <code>NodeModel</code> for the node.
 */
class RetrieveAnOrganizationNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveAnOrganizationNodeModel.class);

	private final RetrieveAnOrganizationNodeSettings nodeSettings = new RetrieveAnOrganizationNodeSettings();

	protected RetrieveAnOrganizationNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
		super(inPortTypes, outPortTypes);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// Uses the default configuration only when the node has no input port; otherwise the
		// server URL and interceptors come from the connected configuration's spec.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();

		// The id or slug goes through the path-component encoder before it replaces the
		// placeholder. String.valueOf would turn a null id into the text "null", but configure
		// rejects a null id first.
		String path = "/api/0/organizations/{organization_id_or_slug}/";
		path = path.replace("{organization_id_or_slug}",
				Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
		// HttpUrl.parse returns null for a string that is not a well-formed http or https URL.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		final HttpUrl url = urlBuilder.build();

		// Request Body

		RequestBody requestBody = null;

		// Client
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The configuration's interceptors are added before the logging interceptor is attached.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// using one logger for all operations within this node's model class
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		// BODY level logs headers and full bodies of both request and response, at debug level,
		// through this class's node logger.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the log
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// requestBody stays null because OkHttp rejects a non-null body for a GET.
		requestBuilder.method("GET", requestBody);

		// Asks for JSON; the same string tells the mapper how to read the response and, in
		// configure, which spec to build.
		requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");

		final Response response = call.execute();
		// Any status outside 200–299 fails the node with an IOException that carries the code and,
		// if non-empty, the response body text.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[]{responseTable};
		} else {

			// The input object itself is returned as the second output, matching inSpecs[0] from
			// configure.
			return new PortObject[]{responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			// Any validation failure is replaced by one generic message asking the user to
			// configure the node, so the specific reason is not shown here.
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The spec comes from the selected mapper, so downstream nodes see the output columns
		// before execution.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		} else {

			return new PortObjectSpec[]{responseSpec, inSpecs[0]};
		}
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {}

	private String getResponseType() {
		return "application/json";
	}

}
