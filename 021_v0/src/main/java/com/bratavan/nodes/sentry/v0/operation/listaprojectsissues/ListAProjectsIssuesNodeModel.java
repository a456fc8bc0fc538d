/*
 * Sends one GET request that lists a project's issues and turns the response into a table. The
 * base URL comes from the incoming config spec, the path parts from the settings, and each
 * optional query parameter is added only when its enabled flag is set. The client takes
 * interceptors from the config spec plus a debug logger. Non-2xx replies become an IOException
 * carrying the status and body, while successful ones are handed to the chosen response mapper.
 * configure validates the settings and predicts the same output layout without any network call.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsissues;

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
 * This is the model implementation of ListAProjectsIssues. List a Project's Issues
 */
class ListAProjectsIssuesNodeModel extends NodeModel {

	/**
	 * The {@link NodeLogger} of this node.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(ListAProjectsIssuesNodeModel.class);

	/**
	 * The settings container.
	 */
	private final ListAProjectsIssuesNodeSettings nodeSettings = new ListAProjectsIssuesNodeSettings();

	/**
	 * Constructor for the node model.
	 * @param inPorts The node's input ports.
	 * @param outPorts The node's output ports.
	 */
	protected ListAProjectsIssuesNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		// Retrieve the base URL.
		ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			// With no input port, DEFAULT supplies the base URL and interceptors.
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();

		// Generate the request URL.
		String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/issues/";
		// Each value is percent-encoded as a single path segment before substitution, so a
		// character such as a slash cannot add extra path levels.
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
		path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		// addQueryParameter encodes the value itself, so text with spaces or ampersands is sent as
		// one parameter.
		if (nodeSettings.statsPeriodEnabled()) {
			urlBuilder.addQueryParameter("statsPeriod", String.valueOf(nodeSettings.statsPeriod()));
		}
		if (nodeSettings.shortIdLookupEnabled()) {
			// The boolean becomes the text "true" or "false".
			urlBuilder.addQueryParameter("shortIdLookup", String.valueOf(nodeSettings.shortIdLookup()));
		}
		if (nodeSettings.queryEnabled()) {
			urlBuilder.addQueryParameter("query", String.valueOf(nodeSettings.query()));
		}
		if (nodeSettings.cursorEnabled()) {
			urlBuilder.addQueryParameter("cursor", String.valueOf(nodeSettings.cursor()));
		}
		final HttpUrl url = urlBuilder.build();

		// No request body.
		RequestBody requestBody = null;

		// Create the client.
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		// Network interceptors run after application interceptors such as those added above, so
		// this logger sees every header they set, including any credentials.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// Keep credentials out of the debug log.
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		// Generate the request.
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// OkHttp rejects a non-null body for GET, so requestBody has to stay null.
		requestBuilder.method("GET", requestBody);
		// The same type is passed to the mapper below and to getSpec in configure, keeping the
		// real table and the predicted spec in agreement.
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();

		// Start the request.
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the reply arrives; a network failure throws here and fails the node.
		final Response response = call.execute();

		// isSuccessful covers codes 200 to 299. For a 404 with body "x", the message reads
		// "Encountered HTTP status 404: x".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();

			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message = message + ": " + bodyString;
			}
			throw new IOException(message);
		}

		// Map the response into a data table.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		// The input config object is passed on as the second output, so a later node can reuse the
		// same connection settings.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		try {
			// Any validation error is replaced by one generic message, so the detail from
			// validateSettings is not shown here.
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}

		// Calculate the output spec.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// No internals to load.
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// No internals to save.
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// Settings are validated in configure.
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// No state to reset.
	}

	/**
	 * Fixed JSON type used for the accept header, the response mapping and the output spec.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
