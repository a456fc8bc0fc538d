/*
 * Sends a single GET request for one file of a project release and turns the JSON response into a
 * table. configure checks the settings and derives the output spec from the chosen response
 * mapper. execute reads the server URL and interceptors from the incoming configuration spec,
 * fills the path template, sends the request and hands the response to the same mapper. The input
 * configuration is passed through as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveaprojectreleasesfile;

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

class RetrieveAProjectReleasesFileNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveAProjectReleasesFileNodeModel.class);

	private final RetrieveAProjectReleasesFileNodeSettings nodeSettings = new RetrieveAProjectReleasesFileNodeSettings();

	protected RetrieveAProjectReleasesFileNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// The default configuration spec is used only when the node has no input port; the factory
		// gives it one, so normally the spec comes from the connected configuration object.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		// Each placeholder is replaced by its URL-encoded setting; String.valueOf turns a null
		// setting into the text "null" instead of failing.
		String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/releases/{version}/files/{file_id}/";
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
		path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
		path = path.replace("{version}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.version())));
		path = path.replace("{file_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.fileId())));

		// HttpUrl.parse returns null for text it cannot parse, and newBuilder would then throw
		// NullPointerException, so serverUrl plus path must form a valid http or https URL.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// The parameter appears only when enabled; with download unticked it is sent as
		// download=false rather than left out.
		if (nodeSettings.downloadEnabled()) {
			urlBuilder.addQueryParameter("download", String.valueOf(nodeSettings.download()));
		}
		final HttpUrl url = urlBuilder.build();

		RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

		// Interceptors from the configuration are registered before the logging interceptor, so
		// they run before the request is logged.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Logs whole request and response bodies at debug level, with the value of the
		// Authorization header hidden.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// OkHttp rejects a body on GET, which is why requestBody stays null.
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// Any non-2xx status becomes an IOException carrying the code and, when present, the body
		// text, e.g. "Encountered HTTP status 404: " followed by the body.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) message += ": " + bodyString;
			throw new IOException(message);
		}

		// Uses the same mapper and response type as configure, so the table matches the spec
		// announced there.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		try {
			// The specific message is replaced by a generic one, so the field name appears only in
			// the dialog's own validation.
			nodeSettings.validateSettings(); // extra validation
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// nothing to do
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// nothing to do
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
		// nothing to do
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// nothing to do
	}

	/**
	 * Fixed accept type, used for the request header and for both mapper calls.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
