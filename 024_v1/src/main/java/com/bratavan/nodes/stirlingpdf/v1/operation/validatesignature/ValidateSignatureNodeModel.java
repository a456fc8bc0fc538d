/*
 * Sends one multipart POST to the server's validate-signature endpoint, uploading the input file
 * and, when enabled, a certificate, then turns the JSON reply into a table with the mapper chosen
 * in the settings. The server URL and extra HTTP interceptors come from the spec on the first
 * input port, or from ConfigPortObjectSpec.DEFAULT when the node has no input port; with an input
 * port, that port object is also passed through as a second output. configure checks the settings
 * and returns the mapper's spec for the same response type, so downstream nodes see the columns
 * before execution. All settings live in one settings object filled by loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.validatesignature;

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

/**
 * This is the model implementation of Validate Signature.
 */
class ValidateSignatureNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(ValidateSignatureNodeModel.class);
	/**
	 * Filled by loadValidatedSettingsFrom and read by configure, execute and saveSettingsTo.
	 */
	private final ValidateSignatureNodeSettings nodeSettings = new ValidateSignatureNodeSettings();

	/**
	 * Constructor for the node model.
	 */
	protected ValidateSignatureNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		ConfigPortObjectSpec configPortObjectSpec;
		// With an input port, its spec is cast to ConfigPortObjectSpec, so that port must carry
		// one.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/v1/security/validate-signature";
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();

		RequestBody requestBody = RequestBody.create(new byte[0], null);
		MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
		bodyBuilder.setType(MultipartBody.FORM);
		// The form part is named "fileInput"; Utils supplies both the file name sent and the body
		// read from the stored path.
		bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()),
				Utils.getRequestBody(nodeSettings.fileInput()));
		// The certificate part is added only when the checkbox is set; a stored path is otherwise
		// ignored.
		if (nodeSettings.certFileEnabled()) {
			bodyBuilder.addFormDataPart("certFile", Utils.getFilename(nodeSettings.certFile()),
					Utils.getRequestBody(nodeSettings.certFile()));
		}
		requestBody = bodyBuilder.build();

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the config spec are added before the logging one, so any headers they
		// set show up in the log.
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((logMessage) -> {
			LOGGER.debug(logMessage);
		});
		// HEADERS level logs request and response headers but not bodies, at debug level, and the
		// X-API-KEY value is masked.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
		loggingInterceptor.redactHeader("X-API-KEY");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// Upload progress fills half of the node's progress range.
		ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
		// Each write reports bytes sent over total length: 5 MB of 10 MB sets the sub-monitor to
		// 0.5, a quarter of the whole node.
		requestBody = new CountingRequestBody(requestBody, (long bytesWritten, long contentLength) -> {
			uploadProgress.setProgress(bytesWritten / (double) contentLength, () -> {
				return Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength);
			});
		});
		requestBuilder.method("POST", requestBody);
		// The same type string is later passed to the mapper, so the requested and parsed formats
		// agree.
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();

		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the response headers arrive; the upload progress callbacks run during this
		// call.
		Response response = call.execute();
		// For a non-2xx status the body text becomes part of the message, e.g. "Encountered HTTP
		// status 400: <body>", and execution fails with an IOException.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// The mapper reads the response body and builds the output table from it.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any settings error is replaced by one generic message, so the precise cause shows up
		// only when the dialog is applied.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException(
					"Missing configuration \u2013 please configure the node.");
		}
		// The spec comes from the same mapper as the table built in execute, so the configured and
		// executed columns match.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		// validateSettings here does no checks, so settings load as given; configure reports what
		// is missing.
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {
	}

	/**
	 * Used for both the accept header and the mapper calls.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
