/*
 * Sends the configured PDF file as a multipart POST to the server's PDF-to-CSV endpoint and turns
 * the reply into a KNIME table using the selected ResponseMapper. The server URL and any extra
 * client interceptors come from an optional config input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input ports. When that port exists, it is
 * passed through unchanged as a second output. configure validates the settings and predicts the
 * output spec from the same mapper and response type that execute uses.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pdftocsv;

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

class PdfToCsvNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(PdfToCsvNodeModel.class);

	private final PdfToCsvNodeSettings nodeSettings = new PdfToCsvNodeSettings();

	protected PdfToCsvNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

		// The port count, fixed at construction, decides where the config comes from. With ports,
		// port 0 must carry a ConfigPortObjectSpec, or the cast throws ClassCastException.
		ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/api/v1/convert/pdf/csv";
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		final HttpUrl url = urlBuilder.build();

		RequestBody requestBody = RequestBody.create(new byte[0], null);
		MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
		bodyBuilder.setType(MultipartBody.FORM);
		// Both the part's filename and its content are derived from the stored file path through
		// Utils.
		bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()),
				Utils.getRequestBody(nodeSettings.fileInput()));
		// When the box is unticked, no pageNumbers part is sent, whatever text is stored.
		if (nodeSettings.pageNumbersEnabled()) {
			bodyBuilder.addFormDataPart("pageNumbers", String.valueOf(nodeSettings.pageNumbers()));
		}

		requestBody = bodyBuilder.build();

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Registered as a network interceptor, so it logs the headers actually sent, including any
		// added by the config spec's interceptors, at debug level with the X-API-KEY value
		// redacted.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
		loggingInterceptor.redactHeader("X-API-KEY");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// The upload fills the first half of the progress bar. For example, 2,500,000 of 5,000,000
		// bytes written reports 0.5 of this sub-progress, which is 0.25 overall, with a message
		// showing both byte counts.
		final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
		requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
			uploadProgress.setProgress(
					(double) bytesWritten / contentLength,
					() -> Utils.humanReadableByteCountSI(bytesWritten) + " / "
							+ Utils.humanReadableByteCountSI(contentLength));
		});
		// The counting wrapper must be the body that is posted, so wrapping has to happen before
		// the request is built.
		requestBuilder.method("POST", requestBody);
		// The accept header and the mapper both use getResponseType, so the request and the table
		// conversion agree on the media type.
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// Blocks until the response arrives; connection failures surface as IOException and fail
		// the node.
		final Response response = call.execute();
		// For a non-2xx status, the body text is appended when present, e.g. "Encountered HTTP
		// status 400: <body>"; an empty body leaves only the status.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}

		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		try {
			// Any validation failure is replaced with one generic message, so the specific reason
			// is not shown at configure time.
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// Built from the same mapper and response type as execute, so the predicted spec matches
		// the produced table.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}

		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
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
	 * Fixed media type shared by the accept header and by spec and table creation.
	 */
	private String getResponseType() {
		return "text/plain";
	}

}
