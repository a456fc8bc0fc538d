/*
 * Performs the release-file update over HTTP when the node executes. execute takes the server URL
 * from the configuration port spec and fills the path template with the encoded organization,
 * version and file id. It sends the JSON body as a PUT with an accept header of application/json,
 * then hands a successful response to the chosen mapper to build the output table. configure only
 * validates the settings and asks the same mapper for the table spec. Both methods pass the
 * incoming configuration through as the second output. Settings reach nodeSettings through
 * loadValidatedSettingsFrom, and because validateSettings(NodeSettingsRO) has no body, the checks
 * happen in configure.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanorganizationreleasefile;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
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

class UpdateAnOrganizationReleaseFileNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateAnOrganizationReleaseFileNodeModel.class);
	private final UpdateAnOrganizationReleaseFileNodeSettings nodeSettings = new UpdateAnOrganizationReleaseFileNodeSettings();

	protected UpdateAnOrganizationReleaseFileNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port, the default configuration spec supplies the URL and interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		String serverUrl = configPortObjectSpec.getUrl();
// path
		var path = "/api/0/organizations/{organization_id_or_slug}/releases/{version}/files/{file_id}/";
		// Each placeholder is replaced by the path-encoded setting; String.valueOf turns a null
		// setting into the text null.
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
		path = path.replace("{version}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.version())));
		path = path.replace("{file_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.fileId())));
		// HttpUrl.parse returns null for a malformed base URL, and calling newBuilder on that null
		// then throws NullPointerException.
		final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
// payload
		var requestBody = RequestBody.create(new byte[0], null);
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

	final var url = urlBuilder.build();

/*
 * _______________________ PREPARE REQUEST ________________________
 */

	final var clientBuilder = new okhttp3.OkHttpClient().newBuilder();
	// The configuration's interceptors are added first, and the logger is registered as a network
	// interceptor, so it records requests as they are sent on the wire.
	configPortObjectSpec.addInterceptors(clientBuilder);

	final var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
	// The BODY level logs headers and full request and response bodies at debug level.
	loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
	// keep credentials out of the debug log
	loggingInterceptor.redactHeader("Authorization");
	clientBuilder.addNetworkInterceptor(loggingInterceptor);

	final var client = clientBuilder.build();
	final var requestBuilder = new Request.Builder();
	requestBuilder.url(url);

	exec.setProgress("Sending request");
		requestBuilder.method("PUT", requestBody);
	requestBuilder.header("accept", getResponseType());

		final var request = requestBuilder.build();
		final var call = client.newCall(request);

/*
 * _________________________ EXECUTE REQUEST __________________________
 */
	exec.setProgress("Receiving response");
	// Blocks until the response headers arrive; network failures surface as an IOException from
	// execute.
	Response response = call.execute();

	// Any status outside 200 to 299 fails the node. For example, a 404 with body {"detail":"Not
	// found"} gives the message Encountered HTTP status 404: {"detail":"Not found"}.
	if (!response.isSuccessful()) {
	var message = "Encountered HTTP status " + response.code();
	var bodyString = response.body().string();
	if (bodyString != null && !bodyString.isEmpty()) {
	message += ": " + bodyString;
	}
	throw new IOException(message);
	}

/*
 * _________________________ CREATE RESULT TABLE __________________________
 */
	BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

	// The mapper reads the response into a table, and the input configuration object is forwarded
	// unchanged as the second output.
	if (getNrInPorts() == 0) {
	return new PortObject[] { responseTable };
	} else {
	return new PortObject[] { responseTable, inObjects[0] };
	}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

	try {
	nodeSettings.validateSettings();
	} catch (InvalidSettingsException e) {
	// The specific validation message is replaced by a generic prompt to configure the node.
	throw new InvalidSettingsException("Missing configuration – please configure the node.");
	}

	// The spec comes from the same mapper that execute uses, so the declared output columns match
	// the table built later.
	DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

	if (getNrInPorts() == 0) {
	return new PortObjectSpec[] { responseSpec };
	} else {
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

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
	nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

	private String getResponseType() {
		// Fixed to JSON, and used both for the accept header and for the mapper calls.
		return "application/json";
	}
}
