/*
 * Node model that sends a GET request for organization invites and turns the response into a
 * table. execute takes the server configuration from the optional first input port, or from a
 * default when there is none. It adds the limit and after query parameters only when their flags
 * are set, then sends the request through an OkHttp client that carries the configuration's
 * interceptors plus a debug logger. configure and execute both use the response mapper chosen in
 * the settings, so the output spec and the table come from the same mapper. When an input port
 * exists, its object is passed on unchanged as the second output.
 */
package com.bratavan.nodes.openai.v1.operation.listinvites;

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

class ListInvitesNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(ListInvitesNodeModel.class);

	private final ListInvitesNodeSettings nodeSettings;

	protected ListInvitesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
		nodeSettings = new ListInvitesNodeSettings();
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		// Without an input port, the node uses ConfigPortObjectSpec.DEFAULT for the server URL and
		// interceptors.
		final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0
				? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
		// request
		String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/organization/invites";
		// The path is appended as plain text, so a server URL ending in /v1 gives a path ending in
		// /v1/organization/invites. With limit enabled at 20, the query becomes ?limit=20.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		if (nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		}
		if (nodeSettings.afterEnabled()) {
			urlBuilder.addQueryParameter("after", String.valueOf(nodeSettings.after()));
		}
		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = null;
		// build client
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Logs full request and response bodies at debug level. It is added as a network
		// interceptor, so it sees the request as actually sent, with the Authorization header
		// masked.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
		// build request
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// A GET request must have a null body, because OkHttp rejects a body for this method.
		requestBuilder.method("GET", requestBody);

		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// Any status outside 200 to 299 fails the node with an IOException that carries the status
		// code and, when there is one, the response body text.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
				getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by a single generic message asking the user to
		// configure the node.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			// The second output spec mirrors the input spec, matching the input object that
			// execute passes on.
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// nothing to do
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// nothing to do
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Accepts any incoming settings; loadSettingsFrom falls back to defaults for missing keys.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// nothing to do
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// nothing to do
	}

	private String getResponseType() {
		return "application/json";
	}

}
