/*
 * Sends one HTTP GET for the oldest event of an issue in an organization and turns the JSON reply
 * into a table. configure checks the stored settings and reports the output specs. execute builds
 * the URL from the base URL in the incoming configuration spec plus the encoded path values, and
 * sends the request with an OkHttp client that carries the spec's interceptors and a debug logger.
 * It then hands a successful response to the chosen mapper. The configuration input is passed
 * through unchanged as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievetheoldesteventforanissue;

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
 * Node model of the "Retrieve the Oldest Event for an Issue" node.
 *
 */
class RetrieveTheOldestEventForAnIssueNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveTheOldestEventForAnIssueNodeModel.class);

	private final RetrieveTheOldestEventForAnIssueNodeSettings nodeSettings;

	/**
	 * The model constructor.
	 */
	protected RetrieveTheOldestEventForAnIssueNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);

		// Init managers
		this.nodeSettings = new RetrieveTheOldestEventForAnIssueNodeSettings();
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the default configuration spec supplies the server URL, and only the
		// table is returned at the end.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		String serverUrl = configPortObjectSpec.getUrl();

		String path = "/api/0/organizations/{organization_id_or_slug}/issues/{issue_id}/events/oldest/";
		// Each placeholder is replaced by its setting after encoding, and the finished path is
		// appended to the server URL by plain string concatenation.
		path = path.replace("{organization_id_or_slug}",
				Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.organizationIdOrSlug())));
		path = path.replace("{issue_id}",
				Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.issueId())));

		// HttpUrl.parse returns null when the combined text is not a valid http or https URL, so a
		// bad base URL fails here with a NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();

		RequestBody requestBody = null;

		okhttp3.OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		// As a network interceptor, the logger sees the request as it goes out on the wire, after
		// any application interceptors have run, and logs headers and bodies at debug level.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");

		// GET must be given a null body, because OkHttp rejects a body on a GET.
		requestBuilder.method("GET", requestBody);
		// The accept header and the mapper both use getResponseType, so the format requested and
		// the format parsed stay the same.
		requestBuilder.header("accept", getResponseType());

		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		Response response = call.execute();

		// Any status outside 200–299 fails the node with the code and, when present, the body
		// text, as in "Encountered HTTP status 404: " followed by the server's reply.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();

			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}

			throw new IOException(message);
		}

		BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response,
				getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] {responseTable};
		} else {

			return new PortObject[] {responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// The specific failure is replaced by one generic message here; the dialog is where the
		// exact missing field is named.
		try {
			this.nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The output spec comes from the selected mapper before any request is made, so downstream
		// nodes can be configured without executing this one.
		DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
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

	/**
	 * Accepts any settings as loaded; required values are checked later, in configure and in the
	 * dialog.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		this.nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {}

	private String getResponseType() {
		return "application/json";
	}

}
