/*
 * Sends the configured file to the server's annotation-info endpoint as a multipart POST and turns
 * the JSON reply into a table. The server URL and any extra interceptors come from the config
 * port's spec. Settings are loaded by the framework into a private settings object, checked in
 * configure, and read again in execute. Outputs are the response table followed by the unchanged
 * config input, and configure returns specs in that same order so the two stay aligned. A reply
 * without a success status becomes an IOException carrying the status code and body.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getannotationinfo;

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
 * This is the model implementation of Get Annotation Info.
 *
 */
class GetAnnotationInfoNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetAnnotationInfoNodeModel.class);
	private final GetAnnotationInfoNodeSettings nodeSettings = new GetAnnotationInfoNodeSettings();

	protected GetAnnotationInfoNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
			throws Exception {

		ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port a default spec supplies the server. The factory creates exactly
		// one input port, so with it the spec is taken from the config object.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
		}

		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/v1/analysis/annotation-info";

		// The path is joined by plain string concatenation. HttpUrl.parse returns null for a
		// string it cannot parse, so a malformed server URL fails here with a
		// NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = RequestBody.create(new byte[0], null);
		MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
		bodyBuilder.setType(MultipartBody.FORM);
		// The part is named fileInput; its filename and content are both derived by Utils from the
		// stored path string.
		bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));

		requestBody = bodyBuilder.build();

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The spec's interceptors go onto the builder first. The logging interceptor is added as a
		// network interceptor, so it logs headers as they are actually sent.
		configPortObjectSpec.addInterceptors(clientBuilder);

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
			LOGGER.debug(message);
		});
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS); // can also be NONE, BASIC or BODY
		// Keeps the API key value out of the debug log even though headers are logged.
		loggingInterceptor.redactHeader("X-API-KEY");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		// The upload is given half of the node's progress range.
		ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
		// Wraps the multipart body to report bytes written. For example, 2,500,000 of 5,000,000
		// bytes sets the sub-progress to 0.5, which is a quarter of the overall progress.
		requestBody = new CountingRequestBody(requestBody,
						(bytesWritten, contentLength) -> uploadProgress.setProgress(
								((double)bytesWritten / contentLength),
								() -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength)));

		requestBuilder.method("POST", requestBody);
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();

		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the server responds; the upload progress callback fires during this call.
		Response response = call.execute();

		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			// Reads the whole error body so the server's explanation appears in the exception
			// message.
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper chosen by the stored result format builds the table from the response, using
		// the same response type that configure used for the spec.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[]{responseTable};
		} else {
			return new PortObject[]{ responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced with one generic message, so the node status does not
		// show which field was missing.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The spec comes from the same mapper and response type that execute later uses, so the
		// declared columns match the produced table.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		} else {
			return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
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

	/**
	 * Performs no checks here; invalid values surface when configure calls validateSettings.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
			throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

	/**
	 * This single fixed type is both the Accept header sent and the type given to the mapper for
	 * its spec and table.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
