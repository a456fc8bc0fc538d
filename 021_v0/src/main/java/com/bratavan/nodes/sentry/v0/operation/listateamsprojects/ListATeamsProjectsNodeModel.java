/*
 * Sends one HTTP GET for a team's projects and turns the reply into a KNIME table. execute takes
 * the server URL and client interceptors from the configuration port, or a default spec when there
 * is no input port. It fills the organization and team into the path, adds the cursor when
 * enabled, and sends a JSON accept header. configure validates the same settings and asks the
 * chosen response mapper for the table spec, so both methods must agree on port count and order.
 */
package com.bratavan.nodes.sentry.v0.operation.listateamsprojects;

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

class ListATeamsProjectsNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(ListATeamsProjectsNodeModel.class);

	/**
	 * Filled by loadValidatedSettingsFrom and read by configure and execute.
	 */
	private final ListATeamsProjectsNodeSettings nodeSettings = new ListATeamsProjectsNodeSettings();

	protected ListATeamsProjectsNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// The shown factory always builds one input port, so the DEFAULT branch applies only to a
		// model built without one.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();

		String path = "/api/0/teams/{organization_id_or_slug}/{team_id_or_slug}/projects/";
		// Each value passes through Utils.encodeUrlPathComponent before it replaces its
		// placeholder.
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
		path = path.replace("{team_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.teamIdOrSlug())));

		// HttpUrl.parse returns null for text that is not a valid http or https URL, so the server
		// URL needs its scheme here.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// The cursor is sent as a query parameter only when its checkbox is set; otherwise no
		// cursor parameter appears.
		if (nodeSettings.cursorEnabled()) {
			urlBuilder.addQueryParameter("cursor", String.valueOf(nodeSettings.cursor()));
		}
		final HttpUrl url = urlBuilder.build();

		// A GET carries no body, and OkHttp rejects a non-null body for GET.
		final RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// As a network interceptor, the logger sees the request as it is sent on the connection.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> {
			LOGGER.debug(logMessage);
		});
		// BODY level writes full request and response bodies to the debug log.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();

		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);

		requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// A non-2xx status becomes an IOException with the code and any body. For example, a 404
		// with body {"detail":"x"} gives Encountered HTTP status 404: {"detail":"x"}.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) message += ": " + bodyString;
			throw new IOException(message);
		}

		// The mapper reads the response into a table, using the same media type that was sent in
		// the accept header.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) return new PortObject[] { responseTable };
		// The input configuration is passed through unchanged as the second output, so later nodes
		// can reuse it.
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			// Any validation error is replaced by one generic message, so the original detail is
			// not shown.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The spec comes from the same mapper and media type that execute uses to build the table.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) return new PortObjectSpec[] { responseSpec };
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {}

	/**
	 * A single media type is shared by the accept header, table building and spec creation.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
