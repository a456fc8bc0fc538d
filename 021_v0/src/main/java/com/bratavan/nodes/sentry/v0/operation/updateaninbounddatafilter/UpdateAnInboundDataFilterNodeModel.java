/*
 * Sends the configured body as an HTTP PUT to update one inbound data filter, and turns the
 * response into a KNIME table. configure validates the shared settings object and asks the chosen
 * response mapper for the table spec. execute builds the URL from the server address of the
 * incoming configuration port and the three path settings. It builds the client with that port's
 * interceptors plus debug logging, and sends the request. A failed status becomes an IOException.
 * On success, the same mapper converts the response, and the configuration is passed through to
 * the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaninbounddatafilter;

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

@SuppressWarnings("java:S112")
class UpdateAnInboundDataFilterNodeModel extends NodeModel {

	@SuppressWarnings("java:S1312")
	private final static NodeLogger LOGGER = NodeLogger.getLogger(UpdateAnInboundDataFilterNodeModel.class);
	private final UpdateAnInboundDataFilterNodeSettings nodeSettings = new UpdateAnInboundDataFilterNodeSettings();

	protected UpdateAnInboundDataFilterNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@SuppressWarnings("java:S3776")
	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

		// With no input port the default configuration spec is used; otherwise the server URL and
		// interceptors come from the connected configuration port.
		ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

		String serverUrl = configPortObjectSpec.getUrl();

		// Each placeholder is replaced by its setting after URL path encoding, so characters such
		// as "/" in a value cannot add path segments.
		String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/filters/{filter_id}/";
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
		path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
		path = path.replace("{filter_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.filterId())));
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();

		RequestBody requestBody = RequestBody.create(new byte[0], null);
		// The stored body text is sent unchanged, with an application/json media type.
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the configuration port are added first. The logging interceptor is
		// registered as a network interceptor, so it logs the request as actually sent, with full
		// bodies at debug level and the Authorization header value redacted.
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("PUT", requestBody);

		Request request = requestBuilder.build();

		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		Response response = call.execute();
		// Any non-2xx status ends the node with the status code, followed by the response body
		// when the body is non-empty, for example "Encountered HTTP status 404: {...}".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty())
				message += ": " + bodyString;
			throw new IOException(message);
		}

		// The mapper is chosen by the stored result format. It is the same one configure used, so
		// the table matches the announced spec.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			// The input configuration object is forwarded unchanged, so later nodes can reuse the
			// same server and interceptors.
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {

	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		this.nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by one generic message telling the user to configure
		// the node.
		try {
			this.nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The output spec depends only on the selected mapper and the response type string, so it
		// is known before execution.
		DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0)
			return new PortObjectSpec[] { responseSpec };
		else
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	@Override
	protected void reset() {
	}

	/**
	 * The empty string is the response type passed to the mapper for both the spec in configure
	 * and the table in execute.
	 */
	private String getResponseType() {
		return "";
	}
}
