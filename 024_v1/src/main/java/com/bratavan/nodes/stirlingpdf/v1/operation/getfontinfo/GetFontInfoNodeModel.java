/*
 * Sends the configured file to the server's font-info analysis endpoint as a multipart POST and
 * turns the JSON reply into a data table. The server URL and extra interceptors come from the
 * config spec on the input port. The file path and result format come from a settings object
 * filled by loadValidatedSettingsFrom. configure checks those settings and predicts the output
 * specs, and execute must produce the same port layout: the response table, then the unchanged
 * config input.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getfontinfo;

import com.bratavan.nodes.stirlingpdf.v1.CountingRequestBody;
import com.bratavan.nodes.stirlingpdf.v1.Utils;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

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

class GetFontInfoNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetFontInfoNodeModel.class);

	private final GetFontInfoNodeSettings nodeSettings = new GetFontInfoNodeSettings();

	protected GetFontInfoNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		ConfigPortObjectSpec configPortObjectSpec;
		// A default connection config is used when there is no input port; the factory shown
		// creates one input port, so the spec is read from inObjects[0].
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/v1/analysis/font-info";
		// HttpUrl.parse returns null for a string it cannot parse, so a malformed server URL fails
		// here with a NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();

		RequestBody requestBody = RequestBody.create(new byte[0], null);
		MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
		bodyBuilder.setType(MultipartBody.FORM);
		// The file goes into a form part named fileInput, and its filename and content are derived
		// from the stored path by Utils.
		bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));

		requestBody = bodyBuilder.build();

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Config interceptors are added first. The logging interceptor is added as a network
		// interceptor, so it sees the headers as they are actually sent.
		configPortObjectSpec.addInterceptors(clientBuilder);

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
		// Headers are logged at debug level, with the X-API-KEY value hidden.
		loggingInterceptor.redactHeader("X-API-KEY");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		// Upload progress fills the first half of the node's progress bar. Example: after 512 KB
		// of a 2 MB body, this sub-progress reports 0.25, which is 0.125 overall.
		ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
		requestBody = new CountingRequestBody(requestBody, (bytesWritten,
				contentLength) -> uploadProgress.setProgress((double)bytesWritten / contentLength,
						() -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength)));
		requestBuilder.method("POST", requestBody);

		// Set header
		requestBuilder.header("accept", getResponseType());

		Request request = requestBuilder.build();

		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// Blocks until the server replies.
		Response response = call.execute();

		// On any non-2xx status, the response body is appended to the error when it is non-empty,
		// as in "Encountered HTTP status 500: ...".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The same JSON media type sent in the Accept header tells the mapper how to read the
		// body.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// The output order must match configure: the table first, then the input config passed
		// through unchanged.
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
			// Any validation failure is replaced by one generic message, so the caller does not
			// learn which field was missing.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The spec comes from the mapper, so it is known before any request is made.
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

	/**
	 * Fixed to JSON and used both for the Accept header and for the mapper's spec and table.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
