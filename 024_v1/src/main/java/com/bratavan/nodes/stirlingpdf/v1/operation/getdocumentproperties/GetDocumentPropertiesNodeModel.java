/*
 * Runs the node by posting the chosen file as a multipart form to a server's document-properties
 * endpoint and turning the reply into a KNIME table. The server URL and client interceptors come
 * from the incoming configuration port spec. The file path and result format come from the shared
 * settings object, which the framework fills through loadValidatedSettingsFrom. configure checks
 * the settings and predicts the output specs, and execute mirrors the same port layout with real
 * objects.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getdocumentproperties;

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

class GetDocumentPropertiesNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetDocumentPropertiesNodeModel.class);

	private final GetDocumentPropertiesNodeSettings nodeSettings = new GetDocumentPropertiesNodeSettings();

	protected GetDocumentPropertiesNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			// The spec carries the base URL and any interceptors that requests to the server need.
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
	
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/v1/analysis/document-properties";
		// HttpUrl.parse returns null when the text is not a valid http or https URL, so a
		// malformed base URL fails right here.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();
		
		RequestBody requestBody = RequestBody.create(new byte[0], null);
		
		MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
		bodyBuilder.setType(MultipartBody.FORM);
		// Sends the file under the form field name "fileInput", together with its file name.
		bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()),
				Utils.getRequestBody(nodeSettings.fileInput()));
		requestBody = bodyBuilder.build();
		
		OkHttpClient.Builder clientBuilder = (new OkHttpClient()).newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Logs request and response headers at debug level. The value of the X-API-KEY header is
		// masked in that output.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(s -> LOGGER.debug(s));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
		loggingInterceptor.redactHeader("X-API-KEY");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		// Uploading takes the first half of the node's progress range. For example, after 512 of
		// 1024 bytes are written, the sub-monitor shows 0.5, which is 0.25 overall.
		ExecutionMonitor uploadProgress = exec.createSubProgress(0.5d);
		// Wraps the multipart body so every write reports bytes written versus total length to the
		// upload monitor.
		requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
			uploadProgress.setProgress((double) bytesWritten / contentLength,
					() -> Utils.humanReadableByteCountSI(bytesWritten) + " / "
							+ Utils.humanReadableByteCountSI(contentLength));
		});
		requestBuilder.method("POST", requestBody);

		// Asks the server for JSON. The same type string is handed to the mapper so the spec and
		// the table agree.
		requestBuilder.header("accept", getResponseType());

		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		Response response = call.execute();
		// A non-2xx status becomes an IOException that carries the status code and, if present,
		// the response body text, so the server's error message reaches the user.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] {responseTable};
		} else {
			// The input configuration object is passed through unchanged as the second output.
			return new PortObject[] {responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// The detailed validation message is replaced with a generic request to configure the
			// node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			// The spec order matches execute: response table first, then the unchanged input spec.
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// nothing to do
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// nothing to do
	}

	/**
	 * Writes the model's current settings, which the framework loaded through
	 * loadValidatedSettingsFrom.
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// nothing to do
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// nothing to do
	}

	private String getResponseType() {
		return "application/json";
	}

}
