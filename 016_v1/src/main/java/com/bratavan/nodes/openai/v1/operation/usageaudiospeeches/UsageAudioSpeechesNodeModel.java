/*
 * Runs one GET request against a fixed usage path on the base URL taken from a config port spec
 * and turns the response into a table. Start time is always sent as a query parameter. Every other
 * parameter is added only when its enabled flag is set in the shared settings object. The HTTP
 * client gets the interceptors the config spec supplies plus a debug logging interceptor. A
 * non-success status raises an IOException, and a success is mapped to a table by the selected
 * ResponseMapper. When the node has an input port, the config object is passed through as a second
 * output, and configure builds the same layout from the specs.
 */
package com.bratavan.nodes.openai.v1.operation.usageaudiospeeches;

import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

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
 * This is the model implementation. Get audio speeches usage details for the organization.
 *
 */
class UsageAudioSpeechesNodeModel extends NodeModel {
	private static final NodeLogger LOGGER = NodeLogger.getLogger(UsageAudioSpeechesNodeModel.class);

	/**
	 * Filled by loadValidatedSettingsFrom and read by configure and execute; the dialog's separate
	 * instance reaches this one only through saved settings.
	 */
	private final UsageAudioSpeechesNodeSettings nodeSettings;

	/**
	 * Constructor for the node model.
	 */
	protected UsageAudioSpeechesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);

		nodeSettings = new UsageAudioSpeechesNodeSettings();
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		// With no input port the built-in DEFAULT config is used; otherwise the first input's spec
		// must be a ConfigPortObjectSpec or the cast throws.
		final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/organization/usage/audio_speeches";

		// HttpUrl.parse returns null for a malformed URL, and in that case newBuilder throws a
		// NullPointerException before any request is made.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();


		
		urlBuilder.addQueryParameter("start_time", String.valueOf(this.nodeSettings.startTime()));
		if (this.nodeSettings.endTimeEnabled()) {

			urlBuilder.addQueryParameter("end_time", String.valueOf(this.nodeSettings.endTime()));
		}
		if (this.nodeSettings.bucketWidthEnabled()) {

			urlBuilder.addQueryParameter("bucket_width", String.valueOf(this.nodeSettings.bucketWidth()));
		}
		if (this.nodeSettings.projectIdsEnabled()) {

			// Each array element becomes its own repeated parameter, so {"a","b"} yields
			// project_ids=a&project_ids=b, and an empty array adds nothing even when enabled.
			Arrays.stream(this.nodeSettings.projectIds())
				.forEach(value -> {
					urlBuilder.addQueryParameter("project_ids", value);
				});
		}
		if (this.nodeSettings.userIdsEnabled()) {

			Arrays.stream(this.nodeSettings.userIds())
				.forEach(value -> {
					urlBuilder.addQueryParameter("user_ids", value);
				});
		}
		if (this.nodeSettings.apiKeyIdsEnabled()) {

			Arrays.stream(this.nodeSettings.apiKeyIds())
				.forEach(value -> {
					urlBuilder.addQueryParameter("api_key_ids", value);
				});
		}
		if (this.nodeSettings.modelsEnabled()) {

			Arrays.stream(this.nodeSettings.models())
				.forEach(value -> {
					urlBuilder.addQueryParameter("models", value);
				});
		}
		if (this.nodeSettings.groupByEnabled()) {

			Arrays.stream(this.nodeSettings.groupBy())
				.forEach(value -> {
					urlBuilder.addQueryParameter("group_by", value);
				});
		}
		if (this.nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter("limit", String.valueOf(this.nodeSettings.limit()));	
		}
		if (this.nodeSettings.pageEnabled()) {
			// When enabled, the page text is sent even if it is empty, which produces page= with
			// no value.
			urlBuilder.addQueryParameter("page", String.valueOf(this.nodeSettings.page()));	
		}

		final HttpUrl url = urlBuilder.build();
		final RequestBody body = null;

		final OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(builder);

		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		// BODY level logs headers and bodies through LOGGER.debug, which is why the Authorization
		// header is redacted below.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		builder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = builder.build();


		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", body);
		// The same media type is later handed to the mapper, so the requested format and the
		// parsing format match.
		requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();

		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		final Response response = call.execute();

		// The status and any error body go into the exception message, for example "Encountered
		// HTTP status 401: {...}"; the exception fails execution, so no table is produced.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The whole response is handed to the mapper selected in the settings, which builds the
		// output table.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
 
		// The output count must match the specs returned by configure: one table, plus the
		// passed-through config object when there is an input port.
		if (getNrInPorts() == 0) {
			return new PortObject[] {
				responseTable
			};
		}

		return new PortObject[] {
			responseTable,
			inObjects[0]
		};
	}



	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			this.nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			// The specific validation message is replaced by a generic prompt to configure the
			// node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The output spec comes from the mapper for the fixed JSON response type, so it is known
		// before execution.
		final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] {
				responseSpec
			};
		}

		return new PortObjectSpec[] {
			responseSpec,
			inSpecs[0]
		};
	}

	private String getResponseType() {
		return "application/json";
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
	 * No checks are done here; the settings are checked in configure through
	 * nodeSettings.validateSettings.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		this.nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {}

}
