/*
 * Runs the auto-split operation by posting the configured PDF as multipart form data to a server
 * endpoint and turning the ZIP reply into a table. The server URL and client interceptors come
 * from an optional config input port, or from ConfigPortObjectSpec.DEFAULT when the node has no
 * inputs. configure checks the settings and predicts the output spec from the chosen response
 * mapper. execute builds the request, tracks upload progress and hands a successful response to
 * that same mapper. When a config port exists, its object is passed through unchanged as a second
 * output.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.autosplitpdf1;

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

class AutoSplitPdf1NodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(AutoSplitPdf1NodeModel.class);
	/**
	 * Filled by loadValidatedSettingsFrom and read by both configure and execute.
	 */
	private final AutoSplitPdf1NodeSettings nodeSettings;

	protected AutoSplitPdf1NodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);

		// init node settings model
		nodeSettings = new AutoSplitPdf1NodeSettings();
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

		ConfigPortObjectSpec configPortObjectSpec;
		// With one input port, index 0 must carry a ConfigPortObjectSpec, because the cast below
		// fails for any other spec.
		if (getNrInPorts() == 0) {
		 	configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		// configure request
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/v1/general/split-by-size-or-count";
		// HttpUrl.parse returns null for an unparsable string, and newBuilder then throws
		// NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();

		RequestBody requestBody = RequestBody.create(new byte[0], null);
		MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
		bodyBuilder.setType(MultipartBody.FORM);

		// The file part is always added, with its name and body derived by Utils from the stored
		// fileInput string.
		bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()),  Utils.getRequestBody(nodeSettings.fileInput()));

		// Optional fields are left out entirely unless their checkbox was ticked, so with both
		// boxes off the form carries only fileInput.
		if (nodeSettings.splitTypeEnabled()) {
			bodyBuilder.addFormDataPart("splitType", String.valueOf(nodeSettings.splitType()));
		}

		if (nodeSettings.splitValueEnabled()) {
			bodyBuilder.addFormDataPart("splitValue", String.valueOf(nodeSettings.splitValue()));
		}

		requestBody = bodyBuilder.build();

		// configure http client
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors supplied by the config spec are added before the logging interceptor.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// add logging interceptor
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				message -> LOGGER.debug(message));
		// The HEADERS level logs request and response lines and headers but no bodies, and the
		// value of X-API-KEY is redacted from these debug logs.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
		loggingInterceptor.redactHeader("X-API-KEY");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();

		// configure request
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		// wrap request body with counting request body to track progress
		exec.setProgress("Sending request");
		// The upload gets half of the progress bar; for example, 5 MB of 10 MB written reports 0.5
		// on this sub-monitor, which is 0.25 overall, along with a byte-count message.
		ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
		requestBody = new CountingRequestBody(requestBody,
				(bytesWritten, contentLength) -> uploadProgress.setProgress((double) bytesWritten / (double) contentLength,
						() -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength)));
		requestBuilder.method("POST", requestBody);

		// The Accept header and the mapper both use the content type from getResponseType.
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();

		// send request
		Call call = client.newCall(request);

		// retrieve and map response
		exec.setProgress("Receiving response");
		Response response = call.execute();
		// A non-2xx reply becomes an IOException that holds the status and, if present, the body
		// text, for example "Encountered HTTP status 400: …".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();

			if (bodyString != null && !bodyString.isEmpty() ) {
				message += ": " + bodyString;
			}

			throw new IOException(message);
		}
		// The mapper reads the response into a table, using the same content type that configure
		// passed to getSpec.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] {responseTable};
		} else {
			return new PortObject[] {responseTable, inObjects[0]};
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		// Any validation failure is replaced by one generic message, so the specific field that
		// caused it is not reported.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The spec depends only on the mapper and the fixed content type, so it is known before
		// the node executes.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {

	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {

	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {

	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {

	}

	/**
	 * This fixed content type is used for the Accept header and for both mapper calls.
	 */
	private String getResponseType() {
		return "application/zip";
	}
}
