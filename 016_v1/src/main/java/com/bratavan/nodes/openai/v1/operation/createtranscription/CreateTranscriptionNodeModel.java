/*
 * Sends the configured audio file and form fields as a multipart POST to the config port's server
 * URL plus /audio/transcriptions, and turns the JSON reply into a table through the selected
 * response mapper. configure validates the settings and derives the output spec from that same
 * mapper, while execute rebuilds the request from nodeSettings on every run. If the node has an
 * input port, its config object is passed through as a second output; with no input port,
 * ConfigPortObjectSpec.DEFAULT supplies the URL and interceptors. No state is kept between runs,
 * and only nodeSettings is persisted.
 */
package com.bratavan.nodes.openai.v1.operation.createtranscription;

import com.bratavan.nodes.openai.v1.CountingRequestBody;
import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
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
 * Node model of the "CreateTranscription" node, which uploads an audio file as
 * a multipart form to the transcription endpoint and maps the response to a
 * table.
 */
class CreateTranscriptionNodeModel extends NodeModel {

	/**
	 * Receives the HTTP header log lines at debug level.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateTranscriptionNodeModel.class);

	private final CreateTranscriptionNodeSettings nodeSettings = new CreateTranscriptionNodeSettings();

	protected CreateTranscriptionNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// A node built without input ports falls back to the default config instead of reading
		// inObjects.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
		}

		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/audio/transcriptions";

		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		HttpUrl url = urlBuilder.build();

		RequestBody requestBody = RequestBody.create(new byte[0], null);
		MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
		bodyBuilder.setType(MultipartBody.FORM);
		// The file part takes its filename and its body from the configured file through Utils.
		bodyBuilder.addFormDataPart("file", Utils.getFilename(nodeSettings.file()),
				Utils.getRequestBody(nodeSettings.file()));
		// The model is always sent; String.valueOf turns a null value into the text "null".
		bodyBuilder.addFormDataPart("model", String.valueOf(nodeSettings.model()));
		// Each optional field is added only when its flag is set, so values kept in a disabled
		// input are stored but never sent.
		if (nodeSettings.languageEnabled()) {
			bodyBuilder.addFormDataPart("language", String.valueOf(nodeSettings.language()));
		}
		if (nodeSettings.promptEnabled()) {
			bodyBuilder.addFormDataPart("prompt", String.valueOf(nodeSettings.prompt()));
		}
		if (nodeSettings.responseFormatEnabled()) {
			bodyBuilder.addFormDataPart("response_format", String.valueOf(nodeSettings.responseFormat()));
		}
		if (nodeSettings.temperatureEnabled()) {
			bodyBuilder.addFormDataPart("temperature", String.valueOf(nodeSettings.temperature()));
		}
		// Each selected granularity becomes its own part under the same repeated name, in array
		// order; two values give two parts, and an empty array adds nothing.
		if (nodeSettings.timestampGranularitiesEnabled()) {
			Arrays.stream(nodeSettings.timestampGranularities())
					.forEach(value -> bodyBuilder.addFormDataPart("timestamp_granularities[]", String.valueOf(value)));
		}
		requestBody = bodyBuilder.build();

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config spec's interceptors are added to the builder first, before the logging
		// interceptor.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// As a network interceptor at HEADERS level, it logs the headers as actually sent,
		// including any added by the config interceptors, but never the bodies.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((message) -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();

		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// Upload progress fills the first half of the node's progress: 5 MB written of 10 MB sets
		// the sub-progress to 0.5, which is 0.25 overall.
		final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
		// The wrapping happens after the multipart body is built, so the byte count covers the
		// file and every form field.
		requestBody = new CountingRequestBody(requestBody,
				(bytesWritten, contentLength) -> uploadProgress.setProgress((double) bytesWritten / contentLength,
						() -> Utils.humanReadableByteCountSI(bytesWritten) + " / "
								+ Utils.humanReadableByteCountSI(contentLength)));

		requestBuilder.method("POST", requestBody);
		// The same response type goes to the accept header and to the mapper, so the request and
		// the parsing agree on JSON.
		requestBuilder.header("accept", getResponseType());

		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");

		// This blocks until the response arrives, and the upload progress callbacks fire while the
		// body is being written.
		Response response = call.execute();
		// Any non-2xx status fails the node with the status and the response text, for example
		// "Encountered HTTP status 401: " followed by the body; the body is left out when it is
		// empty.
		if (!response.isSuccessful()) {

			String message = "Encountered HTTP status " + response.code();
			String contentString = response.body().string();
			if (contentString != null && !contentString.isEmpty()) {
				message += ": " + contentString;
			}
			throw new IOException(message);
		}

		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable( //
				exec, //
				response, //
				getResponseType());

		// The output ports mirror the input ports: with a config input, the same config object is
		// forwarded as the second output.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}

	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// nothing to do
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// nothing to do
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// do nothing
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	private String getResponseType() {
		return "application/json";
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by one generic message, so the detail from
		// validateSettings is not shown to the user.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}

		// The output spec comes from the chosen mapper for JSON, so changing the result format
		// changes the table columns before execution.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}

	}

	/**
	 * There is nothing to clear here, because execute creates its client and request fresh on
	 * every run.
	 */
	@Override
	protected void reset() {
	}

}
