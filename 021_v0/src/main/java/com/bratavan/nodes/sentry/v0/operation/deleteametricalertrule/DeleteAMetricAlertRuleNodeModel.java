/*
 * Sends one HTTP DELETE to an alert-rule endpoint and turns the response into a KNIME table.
 * execute takes the server URL and client interceptors from the input configuration spec and puts
 * the organization and rule id into the path. It then sends the request synchronously with OkHttp
 * and hands the response to the ResponseMapper chosen in settings. configure validates the same
 * settings and builds the output spec from that mapper without contacting the server. The input
 * configuration object is forwarded unchanged as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteametricalertrule;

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

class DeleteAMetricAlertRuleNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteAMetricAlertRuleNodeModel.class);

	private final DeleteAMetricAlertRuleNodeSettings nodeSettings = new DeleteAMetricAlertRuleNodeSettings();

	/**
	 * Creates a new instance of {@link DeleteAMetricAlertRuleNodeModel} with the
	 * specified port types.
	 *
	 * @param inPorts  The type of the input ports of the node model.
	 * @param outPorts The type of the output ports of the node model.
	 */
	protected DeleteAMetricAlertRuleNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		ConfigPortObjectSpec configPortObjectSpec;

		// With no input port, the built-in DEFAULT spec supplies the URL and interceptors;
		// otherwise the upstream node's spec is used.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		String serverUrl = configPortObjectSpec.getUrl();

		// Build URL-path:

		String path = "/api/0/organizations/{organization_id_or_slug}/alert-rules/{alert_rule_id}/";

		// Each value passes through Utils.encodeUrlPathComponent before substitution. For example,
		// organization "acme" and rule 42 give /api/0/organizations/acme/alert-rules/42/.
		path = path.replace("{organization_id_or_slug}",
				Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.organizationIdOrSlug())));
		path = path.replace("{alert_rule_id}",
				Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.alertRuleId())));

		// HttpUrl.parse returns null for a base URL it cannot parse, so a malformed server URL
		// fails here with a NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		// Build URL:
		HttpUrl url = urlBuilder.build();

		// DELETE carries no request body, so OkHttp's method() accepts null here.
		RequestBody requestBody = null;

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Request and response lines, headers and bodies are logged at debug level, with the
		// Authorization header value redacted.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		// As a network interceptor, it logs the request as actually sent, after the config spec's
		// interceptors have run.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");

		requestBuilder.method("DELETE", requestBody);

		Request request = requestBuilder.build();

		Call call = client.newCall(request);

		exec.setProgress("Receiving response");

		// The call blocks until a response arrives, and network errors surface as IOException that
		// fail the node.
		Response response = call.execute();

		// Any status outside 200–299 fails the node. The message carries the code and any body
		// text, e.g. "Encountered HTTP status 404: …".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();

			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message = message + ": " + bodyString;
			}

			throw new IOException(message);
		}

		// The mapper selected by the stored result format reads the response and builds the output
		// table.
		BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response,
				getResponseType());

		if (this.getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}

		// The upstream configuration object is forwarded so downstream nodes can reuse the same
		// connection settings.
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		try {
			// Any validation error is replaced by one generic message, so an unconfigured node
			// shows a single prompt.
			this.nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// Using the same mapper as execute keeps the configured spec consistent with the table
		// that execution produces.
		DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}

		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		this.nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {}

	private String getResponseType() {
		return "";
	}

}
