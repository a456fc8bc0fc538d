/*
 * Sends one GET request to a configured server for the API keys of a project and turns the
 * response into a table. configure validates the settings and asks the selected response mapper
 * for the output spec. execute builds the URL from the settings, assembles an OkHttp client with
 * the config's interceptors plus a debug logger, and hands a successful response to the same
 * mapper. The node works with or without an input config port: with none it uses
 * ConfigPortObjectSpec.DEFAULT, with one it also passes that input through as a second output.
 */
package com.bratavan.nodes.openai.v1.operation.listprojectapikeys;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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

class ListProjectApiKeysNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(ListProjectApiKeysNodeModel.class);

	/**
	 * Filled only by loadValidatedSettingsFrom; configure and execute both read it, so they see
	 * the last settings the framework loaded.
	 */
	private final ListProjectApiKeysNodeSettings nodeSettings = new ListProjectApiKeysNodeSettings();

	protected ListProjectApiKeysNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port the default config supplies the server URL and interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();

		String path = "/organization/projects/{project_id}/api_keys";
		// configure rejects a null or empty project id before execution, so the placeholder is
		// replaced with the encoded id the user entered.
		path = path.replace("{project_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectId())));
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		// Query parameters are added only when their checkbox was ticked; with both off the URL
		// carries none, and with limit 20 enabled it ends in ?limit=20.
		if (nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		}
		if (nodeSettings.afterEnabled()) {
			urlBuilder.addQueryParameter("after", String.valueOf(nodeSettings.after()));
		}

		final HttpUrl url = urlBuilder.build();
		// OkHttp rejects a non-null body for GET, so the body must stay null.
		final RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Registered as a network interceptor, so it logs the request as it goes on the wire,
		// after application interceptors have run.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				logMessage -> LOGGER.debug(logMessage));
		// BODY level logs full request and response bodies at debug level, with the Authorization
		// header value redacted.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// The accept header and the mapper both use getResponseType, so the requested format
		// matches what the mapper reads.
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();

		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the response arrives; network IOExceptions propagate out of execute.
		final Response response = call.execute();
		// Any non-2xx status fails the node; a 401 with body X gives the message "Encountered HTTP
		// status 401: X", and an empty body leaves only the status.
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

		// Output order matches configure: response table first, then the unchanged input config.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	/**
	 * No state is kept between runs, so there is nothing to load, save or reset.
	 */
	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by one generic message asking the user to configure
		// the node.
		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	/**
	 * Single media type used for the accept header and for the mapper's spec and table.
	 */
	private String getResponseType() {
		return "application/json";
	}

}
