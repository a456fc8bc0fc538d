/*
 * Sends one GET request for a single event to the server whose URL comes from the incoming
 * configuration, and turns the response into a table using the result format chosen in the
 * settings. configure validates the settings and predicts the output spec from the selected
 * mapper. execute builds the URL from the three identifiers, adds the configuration's interceptors
 * and a logging interceptor, fails on any non-success status, and passes the configuration
 * through.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveaneventforaproject;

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
 * This is the model implementation of RetrieveAnEventForAProject.
 *
 *
 */
class RetrieveAnEventForAProjectNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger
			.getLogger(RetrieveAnEventForAProjectNodeModel.class);

	private final RetrieveAnEventForAProjectNodeSettings nodeSettings = new RetrieveAnEventForAProjectNodeSettings();

	/**
	 * Constructor for the node model.
	 * 
	 * @param inPorts
	 * @param outPorts
	 */
	protected RetrieveAnEventForAProjectNodeModel(PortType[] inPorts,
			PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects,
			final ExecutionContext exec) throws Exception {
		String serverUrl;
		ConfigPortObjectSpec configPortObjectSpec;

		// Without an input port the default configuration is used; the factory shown builds the
		// model with one input port, so the spec comes from inObjects[0].
		if (this.getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0]
					.getSpec();
		}

		serverUrl = configPortObjectSpec.getUrl();
		// Build the uri
		String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/events/{event_id}/";
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(
				String.valueOf(nodeSettings.organizationIdOrSlug())));
		path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(
				String.valueOf(nodeSettings.projectIdOrSlug())));
		path = path.replace("{event_id}",
				Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.eventId())));

		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		HttpUrl url = urlBuilder.build();

		// GET is sent with a null body because OkHttp rejects a request body for GET.
		RequestBody requestBody = null;
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

		// The configuration's interceptors are added first. The logging interceptor is a network
		// interceptor, so it logs the request as sent, including headers those interceptors add,
		// with the Authorization value masked.
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				(logMessage) -> LOGGER.debug(logMessage));

		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");

		requestBuilder.method("GET", requestBody);
		// The same response type is handed to the mapper below, so the accept header and the
		// parsing agree.
		requestBuilder.header("accept", this.getResponseType());

		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");

		// Blocks until the response arrives. A status outside 200 to 299 becomes an IOException,
		// for example Encountered HTTP status 404 when the body is empty, or with the body text
		// appended otherwise.
		Response response = call.execute();
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());
		
		if (this.getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
			throws InvalidSettingsException {
		// Any validation failure is replaced by one generic message, so the field-specific text is
		// not shown at this stage.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException(
					"Missing configuration – please configure the node.");
		}

		// The spec depends only on the selected mapper and the response type, so it is known
		// before any request is made.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(this.getResponseType());
		
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadInternals(final File internDir,
			final ExecutionMonitor exec) throws IOException,
			CanceledExecutionException {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File internDir,
			final ExecutionMonitor exec) throws IOException,
			CanceledExecutionException {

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
	protected void validateSettings(final NodeSettingsRO settings)
			throws InvalidSettingsException {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
			throws InvalidSettingsException {

		// validateSettings above accepts any settings, so values are loaded as they are and only
		// checked later in configure.
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {

	}

	private String getResponseType() {
		return "application/json";
	}
}
