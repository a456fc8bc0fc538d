/*
 * Runs the image-removal operation by posting a PDF file to a remote server and turning the reply
 * into a KNIME table. configure checks the settings and announces the output specs. execute reads
 * the server address from the optional first input port, builds a multipart POST carrying the
 * file, sends it through an OkHttp client and hands a successful response to the chosen response
 * mapper. configure and execute use the same port layout: the result table first, then the
 * incoming config object passed through unchanged when an input port exists.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.removeimages;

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
import okhttp3.logging.HttpLoggingInterceptor;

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
 * Node model of the "RemoveImages" Node.
 * Remove images from PDF file
 */
class RemoveImagesNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(RemoveImagesNodeModel.class);

	private final RemoveImagesNodeSettings nodeSettings = new RemoveImagesNodeSettings();

	/**
	 * Constructor for the node model.
	 */
	protected RemoveImagesNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the node uses ConfigPortObjectSpec.DEFAULT for the server address and
		// interceptors. With an input port, the first port's spec must be a ConfigPortObjectSpec,
		// or the cast throws ClassCastException.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
		}

		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/v1/general/remove-image-pdf";
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		/* ----------------------------------------------------------------------
			- HTTP Call creation
			----------------------------------------------------------------------*/
		HttpUrl url = urlBuilder.build();
		// create request body
		RequestBody requestBody = RequestBody.create(new byte[0], null);
		// - POST with multipart/form-data
		MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
		bodyBuilder.setType(MultipartBody.FORM);

		// The form part is named "fileInput" and carries the file's name and contents, both
		// derived by Utils from the stored path; that path was checked as non-empty in configure.
		bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(this.nodeSettings.fileInput()), Utils.getRequestBody(this.nodeSettings.fileInput()));

		requestBody = bodyBuilder.build();

		var clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);

		var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		// HEADERS level logs request and response lines with their headers but no bodies, so
		// neither the uploaded PDF nor the returned file reaches the debug log; the X-API-KEY
		// value is masked.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
		loggingInterceptor.redactHeader("X-API-KEY");
		// As a network interceptor it sees the request as sent on the wire, including headers that
		// OkHttp and earlier interceptors add, which is why the key header is redacted here.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		// create/call the client with the request and response
		OkHttpClient client = clientBuilder.build();
		var requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// The upload gets half of the node's progress range. For example, 2,000,000 of 8,000,000
		// bytes written sets this sub-progress to 0.25, which shows as 0.125 for the whole node.
		var uploadProgress = exec.createSubProgress(0.5);
		requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
			// The message is passed as a supplier, so the byte-count text is built only when the
			// progress display asks for it.
			uploadProgress.setProgress((double) bytesWritten / contentLength, () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength));
		});
		// The counting wrapper, not the raw multipart body, is attached to the request; otherwise
		// no progress callbacks would fire.
		requestBuilder.method("POST", requestBody);
		// - HTTP Call Headers
		requestBuilder.header("accept", getResponseType());
		// - execution
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// This call blocks the node's thread until the server's response arrives.
		var response = call.execute();
		// isSuccessful holds only for statuses 200 to 299. Any other status ends the node with an
		// IOException such as "Encountered HTTP status 400: <body>", with the body text appended
		// only when it is non-empty.
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			var bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// The mapper chosen in the settings turns the response into the output table, using
		// "application/pdf" as the expected type.
		var responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] {responseTable};
		} else {
			return new PortObject[] {responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			this.nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// The specific validation message is replaced by one generic prompt, so the user sees
			// the same text whichever field is missing.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The spec comes from the same mapper and type that execute uses, so the announced output
		// matches the produced table.
		var responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		this.nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {}

	/**
	 * REST API response type.
	 *
	 * @return the response type
	 */
	private String getResponseType() {
		// Used both as the accept header and as the type passed to the mapper in configure and
		// execute.
		return "application/pdf";
	}

}
