/*
 * Sends one HTTP GET to a team endpoint and turns the response into a table. configure validates
 * the settings and takes the output spec from the chosen mapper. execute reads the server URL and
 * interceptors from the incoming config spec, builds the URL and client, sends the request, and
 * fails on a non-success status. It then returns the table together with the unchanged config port
 * object. Both methods read nodeSettings, which loadValidatedSettingsFrom fills.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveateam;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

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

/*
 * This is the model implementation of the node.
 */
class RetrieveATeamNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveATeamNodeModel.class);

	private final RetrieveATeamNodeSettings nodeSettings = new RetrieveATeamNodeSettings();

	/**
	 * Constructor for the node model.
	 */
	protected RetrieveATeamNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the default config spec is used. Otherwise the first input supplies
		// the server URL and the interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final var serverUrl = configPortObjectSpec.getUrl();

		// Both placeholders are replaced with the encoded setting values, giving a path of the
		// form /api/0/teams/<org>/<team>/ that is appended to the server URL.
		var path = "/api/0/teams/{organization_id_or_slug}/{team_id_or_slug}/";
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
		path = path.replace("{team_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.teamIdOrSlug())));

		final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		// Each optional query parameter is added only when its checkbox was set. Otherwise its
		// text is ignored.
		if(nodeSettings.expandEnabled()) {
			urlBuilder.addQueryParameter("expand", String.valueOf(nodeSettings.expand()));
		}

		if(nodeSettings.collapseEnabled()) {
			urlBuilder.addQueryParameter("collapse", String.valueOf(nodeSettings.collapse()));
		}

		final var url = urlBuilder.build();
		// A GET has no body, so null is passed to Request.Builder.method below.
		RequestBody requestBody = null;

		final var clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the config spec are registered before the logging interceptor.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// As a network interceptor it logs the request as sent, including headers added by earlier
		// interceptors, with full bodies at debug level.
		final var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();
		final var requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", getResponseType());

		final var request = requestBuilder.build();
		final var call = client.newCall(request);
		exec.setProgress("Receiving response");

		final var response = call.execute();
		// Any non-success status fails the node. The message holds the code plus the body when
		// there is one, e.g. "Encountered HTTP status 404: {...}".
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			final var bodyString = response.body().string();
			if(bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The selected mapper reads the successful response and builds the output table.
		final var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			// Passing the input config object through lets later nodes reuse the same connection
			// settings.
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		// Any validation failure is reported with one generic message, which replaces the
		// field-specific one.
		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The spec comes from the same mapper and response type that execute uses, so the
		// configured and produced table layouts agree.
		final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	/**
	 * The node keeps no state beyond its settings, so there are no internals to load or save.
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

	/**
	 * No checks happen here; configure checks the loaded settings through validateSettings.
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
	 * Serves both as the accept header and as the response type given to the mapper, so the two
	 * stay consistent.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
