/*
 * Sends one HTTP GET to the server named by the incoming config port and turns the JSON reply into
 * a table. Settings arrive through loadValidatedSettingsFrom into a settings object that configure
 * checks and execute reads. execute fills the path placeholders with encoded values and builds an
 * OkHttp client from the config's interceptors plus a debug logger. It then sends the request and
 * hands the response to the selected ResponseMapper. Both configure and execute return the table
 * or its spec first, followed by the input config passed through.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanissuealertruleforaproject;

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
 * This is the model implementation of RetrieveAnIssueAlertRuleForAProject.
 * <p>
 * Retrieve an issue alert rule for a project.
 * </p>
 */
class RetrieveAnIssueAlertRuleForAProjectNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger
			.getLogger(RetrieveAnIssueAlertRuleForAProjectNodeModel.class);

	/**
	 * The node's only configuration. loadValidatedSettingsFrom replaces its values, and configure
	 * and execute read them.
	 */
	private final RetrieveAnIssueAlertRuleForAProjectNodeSettings nodeSettings = new RetrieveAnIssueAlertRuleForAProjectNodeSettings();

	protected RetrieveAnIssueAlertRuleForAProjectNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the built-in default config is used; otherwise the connected port's
		// spec supplies the server URL and the interceptors.
		if (this.getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();

		// Each placeholder is replaced by its encoded value. String.valueOf turns ruleId 42 into
		// "42" before encoding, so the path ends in /rules/42/.
		String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/rules/{rule_id}/";
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.organizationIdOrSlug())));
		path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.projectIdOrSlug())));
		path = path.replace("{rule_id}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.ruleId())));

		// If the joined text is not a valid http or https URL, HttpUrl.parse returns null and
		// newBuilder throws NullPointerException.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		final HttpUrl url = urlBuilder.build();

		// A GET carries no body, and OkHttp rejects a GET given a non-null body, so this stays
		// null.
		final RequestBody requestBody = null;

		// create a request

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config's interceptors are added first. The logger is then added as a network
        // interceptor, so it records each request as sent over the connection, including headers
        // that application interceptors add.
        configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		// BODY level passes headers and full request and response bodies to LOGGER.debug, which is
		// why the Authorization header is masked.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);

		// The accept header asks for the same media type that the mapper is later told to parse.
		requestBuilder.header("accept", this.getResponseType());

		final Request request = requestBuilder.build();

		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// This blocks until the response arrives and throws IOException on a network failure. The
		// body is read afterwards, either by the mapper or by the error branch.
		final Response response = call.execute();

		// Any status outside 200–299 becomes an IOException carrying the code and, if present, the
		// body text; a 404 with an empty body gives just "Encountered HTTP status 404".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper chosen by resultFormat reads the body and builds the output table; the same
		// mapper produced the spec in configure.
		final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

		// The input config object is passed unchanged as the second output, so downstream nodes
		// receive the same config.
		if (this.getNrInPorts() == 0) {
    		return new PortObject[] { responseTable };
    	} else {
    		return new PortObject[] { responseTable, inObjects[0] };
    	}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by one generic message, so the specific field named
		// by validateSettings is not shown to the user.
		try {
			this.nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The spec depends only on the selected mapper and the fixed response type, so it is known
		// before any request is made.
		final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());

        if (this.getNrInPorts() == 0) {
    		return new PortObjectSpec[] { responseSpec };
    	} else {
    		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    	}
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		this.nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Nothing is checked here. loadValidatedSettingsFrom accepts any settings and lets missing
	 * keys fall back to defaults, while the required values are enforced in configure.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		this.nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

	/**
	 * A fixed JSON media type, used both for the accept header and for the mapper's table and
	 * spec.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
