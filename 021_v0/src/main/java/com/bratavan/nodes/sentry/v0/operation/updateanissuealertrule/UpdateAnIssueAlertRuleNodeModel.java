/*
 * Sends a PUT request carrying the configured JSON body to
 * /api/0/projects/{org}/{project}/rules/{rule}/ on the server URL taken from the incoming config
 * spec. The selected mapper then turns the response into a table. configure validates the settings
 * and predicts the output specs without contacting the server. execute builds the URL, builds an
 * OkHttp client with the spec's interceptors plus debug logging, checks the HTTP status and maps
 * the response body. Settings reach the model through loadValidatedSettingsFrom into nodeSettings,
 * which both methods read.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanissuealertrule;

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

class UpdateAnIssueAlertRuleNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateAnIssueAlertRuleNodeModel.class);

	private final UpdateAnIssueAlertRuleNodeSettings nodeSettings = new UpdateAnIssueAlertRuleNodeSettings();

	protected UpdateAnIssueAlertRuleNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}
	
	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the default spec supplies the server URL and the interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		String serverUrl = configPortObjectSpec.getUrl();

		String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/rules/{rule_id}/";
		// Each placeholder is replaced with its URL-encoded value. For example, rule id 42 gives
		// ".../rules/42/". String.valueOf turns a null value into the text "null", but configure
		// rejects empty settings first.
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
		path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
		path = path.replace("{rule_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.ruleId())));
		// HttpUrl.parse returns null for text it cannot parse as an http or https URL, so a
		// malformed server URL fails at newBuilder with NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		
		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = RequestBody.create(new byte[] {}, null);
		// This assignment replaces the empty body created on the line above. The JSON settings
		// text is what gets sent.
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
		
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

		// The spec's interceptors are added before the logging interceptor is built, so they apply
		// to every request from this client.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Logs full request and response bodies at debug level. As a network interceptor it sees
		// headers added by application interceptors, and the Authorization value is masked in the
		// log.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		
		OkHttpClient client = clientBuilder.build();
		
		Request.Builder requestBuilder = new Request.Builder();

		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("PUT", requestBody);
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		
		exec.setProgress("Receiving response");

		// Blocks until the response headers arrive or an IOException is thrown.
		Response response = call.execute();
		
		
		// A status outside 200 to 299 becomes an IOException carrying the code and any response
		// text, for example "Encountered HTTP status 404: {...}".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message = message + ": " + bodyString;
			}
			throw new IOException(message);
		}
		// The mapper chosen in settings reads the response body and builds the output table.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		
		// The incoming config object is passed through unchanged as the second output, so later
		// nodes can reuse the same connection settings.
		return new PortObject[] { responseTable, inObjects[0] };

	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation message is replaced with one generic message, so the user sees only that
		// configuration is missing.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The output spec comes from the mapper alone, so it is known before any request is made.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
	
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}


	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// no internals
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// no internals
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// settings are validated in configure
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// nothing to reset
	}
	
	/**
	 * The same media type is sent as the accept header and handed to the mapper, so the two stay
	 * consistent.
	 */
	private String getResponseType() {
		return "application/json";
	}
};
