/*
 * Runs one HTTP GET for a release's file list and turns the response into a table. `execute` takes
 * the server URL and client interceptors from the config spec on the input port. It fills the path
 * template with URL-encoded settings values and sends the request with a JSON accept header. A
 * non-success status fails the node; otherwise the selected mapper builds the table, and the input
 * config object is passed through unchanged. `configure` validates the settings and predicts the
 * table spec from the same mapper, so both methods agree on the columns.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsreleasefiles;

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
 * This is the model implementation of ListAProjectsReleaseFiles. List A Project's Release Files
 *
 */
class ListAProjectsReleaseFilesNodeModel extends NodeModel {

	/**
	 * Receives the HTTP logging interceptor's output at debug level.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(ListAProjectsReleaseFilesNodeModel.class);

	/**
	 * Filled by `loadValidatedSettingsFrom`; `configure` and `execute` read from it.
	 */
	private final ListAProjectsReleaseFilesNodeSettings nodeSettings = new ListAProjectsReleaseFilesNodeSettings();


	/**
	 * Constructor for the node model.
	 */
	protected ListAProjectsReleaseFilesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		
		// Configuration
		
		final ConfigPortObjectSpec configPortObjectSpec;
		// The factory shown always creates one input port, so the spec normally comes from
		// `inObjects[0]`; `DEFAULT` applies only to a model built with no inputs.
		if( getNrInPorts() == 0 ) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		}
		else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		// The path below starts with "/", so it is appended directly to this URL without inserting
		// a separator.
		final String serverUrl = configPortObjectSpec.getUrl();
		
		final String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/releases/{version}/files/";
		// Each placeholder is replaced by its encoded value. `String.valueOf` would turn a null
		// into "null", but `configure` has already rejected null and empty values.
		final String encodedPath = path
			.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())))
			.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())))
			.replace("{version}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.version())));
		// OkHttp's `HttpUrl.parse` returns null for an unparsable URL, so a malformed server URL
		// fails here with a `NullPointerException`.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + encodedPath).newBuilder();

		// Configure client

		final HttpUrl url = urlBuilder.build();
		// OkHttp rejects a request body on GET, so the body stays null.
		final RequestBody requestBody = null;
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config spec adds its own interceptors before the logging one is added.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// At BODY level, request and response headers and bodies are written to the debug log.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((s) -> LOGGER.debug(s));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		// As a network interceptor, it sees the request as actually sent, including headers that
		// application interceptors add, so the redaction above covers them.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();

		// Create request
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);

		// Accept header
		requestBuilder.header("accept", getResponseType());

		// Send the request and retrieve the response
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// Blocks until the response headers arrive; there is no timeout setting here beyond
		// OkHttp's defaults.
		final Response response = call.execute();

		// Check HTTP status code
		if( !response.isSuccessful() ) {
			String message = "Encountered HTTP status " + response.code();
			// Reads the whole error body into the message. For example, a 404 with an empty body
			// gives "Encountered HTTP status 404", and with a body it gives "Encountered HTTP
			// status 404: " followed by the body.
			final String bodyString = response.body().string();
			if( bodyString != null && !bodyString.isEmpty() ) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper is picked by the stored identifier and receives the same content type that
		// was sent in the accept header.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// The returned array must match the factory's two outputs; the second output is the input
		// config object itself.
		if( getNrInPorts() == 0 ) {
			return new PortObject[] { responseTable };
		}
		else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any specific validation message is replaced with one generic message.
		try {
			nodeSettings.validateSettings();
		}
		catch(final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		
		// Uses the same mapper and content type as `execute`, so the predicted spec matches the
		// table that `execute` produces.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if( getNrInPorts() == 0 ) {
			return new PortObjectSpec[] { responseSpec };
		}
		else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// nothing to load
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// nothing to save
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Because nothing is checked here, incomplete settings still load and are rejected later in
	 * `configure`.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// nothing to validate
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// nothing to do
	}

	/**
	 * This single content type is used for both the accept header and the mapper's spec and table.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
