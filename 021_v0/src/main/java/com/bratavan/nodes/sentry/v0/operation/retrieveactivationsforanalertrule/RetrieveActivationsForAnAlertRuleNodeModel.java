/*
 * Runs one HTTP GET for the activations of an alert rule and turns the reply into a table. execute
 * takes the server URL and client interceptors from the incoming config port spec and fills the
 * organization and rule id into the path. It sends the request with an application/json accept
 * header and hands the response to the mapper chosen in the settings. configure derives the
 * matching table spec from that mapper without contacting the server. The config port object is
 * passed on unchanged as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveactivationsforanalertrule;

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

class RetrieveActivationsForAnAlertRuleNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveActivationsForAnAlertRuleNodeModel.class);

	private final RetrieveActivationsForAnAlertRuleNodeSettings nodeSettings;

	protected RetrieveActivationsForAnAlertRuleNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
		nodeSettings = new RetrieveActivationsForAnAlertRuleNodeSettings();
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		final ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			// The factory supplies one input port, so the spec comes from the incoming config port
			// object.
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		
		// Build request URL
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/0/organizations/{organization_id_or_slug}/alert-rules/{alert_rule_id}/activations/";
		// Each value is encoded as a path segment before substitution. With slug my-org and rule
		// id 42, the path becomes /api/0/organizations/my-org/alert-rules/42/activations/, which
		// is then appended to the server URL.
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
		path = path.replace("{alert_rule_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.alertRuleId())));
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();		

		// GET request without a body
		RequestBody requestBody = null;		
		
		// A fresh client per execution, so the configured interceptors can be added to it
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		
		// Set up log interceptor 
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
			LOGGER.debug(message);
		});
		// At BODY level the headers and bodies of each request and response are logged at debug
		// level, with the Authorization header value hidden.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		
		OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		
		exec.setProgress("Receiving response");
		Response response = call.execute();
		// Any status outside 200–299 fails the node. The message carries the code and, when
		// present, the body, for example "Encountered HTTP status 404: ...".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		} 
		// The same response type is passed here and in configure, so the table matches the spec
		// announced before execution.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		try {
			// The specific reason from validateSettings is replaced by a generic prompt to
			// configure the node.
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			// Passes the input spec through, so the output config port matches the incoming one.
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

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
	 * Performs no checks here; the settings are validated in configure and in the dialog's
	 * saveSettingsTo.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {

	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * There is nothing to clear, since the node keeps no state between runs besides its settings.
	 */
	@Override
	protected void reset() {

	}
	
	private String getResponseType() {
		return "application/json";
	}
	
}
