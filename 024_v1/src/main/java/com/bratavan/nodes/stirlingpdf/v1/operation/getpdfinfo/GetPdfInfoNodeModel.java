/*
 * Executes the node by posting the configured PDF as a multipart form to the PDF-info path on the
 * configured server. The JSON reply becomes a data table through the mapper selected in the
 * settings. The server URL and client interceptors come from the config input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input ports. configure validates the settings
 * and predicts the output specs with the same port-count rule that execute uses. As a result, the
 * outputs are either the table alone or the table followed by the unchanged config object.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getpdfinfo;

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

class GetPdfInfoNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetPdfInfoNodeModel.class);

	private final GetPdfInfoNodeSettings nodeSettings = new GetPdfInfoNodeSettings();

	protected GetPdfInfoNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With zero input ports the defaults are used. Otherwise port 0 is cast to
		// ConfigPortObjectSpec, and any other spec type there fails with a ClassCastException.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/api/v1/security/get-info-on-pdf";
		// HttpUrl.parse returns null for a string that is not a valid http or https URL, and
		// newBuilder then fails with a NullPointerException before any request is made.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		HttpUrl url = urlBuilder.build();

		RequestBody requestBody = RequestBody.create(new byte[0], null);
		final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
		bodyBuilder.setType(MultipartBody.FORM);
		// The whole PDF goes in one form field named fileInput. Both its filename and its body are
		// derived from the stored path.
		bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()),
				Utils.getRequestBody(nodeSettings.fileInput()));
		requestBody = bodyBuilder.build();

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Logs request and response headers at debug level through the node logger, with the
		// X-API-KEY header value redacted. It is added after the config-port interceptors.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
		loggingInterceptor.redactHeader("X-API-KEY");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		// Upload progress fills half of the node's progress range. Each callback sets the ratio of
		// bytes written to total length. For example, 2,500,000 of 5,000,000 bytes gives 0.5 of
		// the sub-range, a quarter of the whole bar. The message shows both counts in SI units.
		final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5D);
		requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> uploadProgress
				.setProgress(((double) bytesWritten) / contentLength, () -> Utils.humanReadableByteCountSI(bytesWritten)
						+ " / " + Utils.humanReadableByteCountSI(contentLength)));

		requestBuilder.method("POST", requestBody);
		// The accept header uses the same type that is later passed to the mapper, so the request
		// and the table parsing agree on JSON.
		requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();

		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the server answers. Connection or transport failures surface as an
		// IOException.
		final Response response = call.execute();
		// Any non-2xx status fails the node with an IOException. The message holds the status code
		// and, when it is non-empty, the body text, e.g. "Encountered HTTP status 400: " followed
		// by the body.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if ((bodyString != null) && !bodyString.isEmpty()) {
				message = message + ": " + bodyString;
			}
			throw new IOException(message);
		}
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
				getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			// Port order must match configure: the table first, then the incoming config object
			// passed through for chaining.
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			// Replaces the specific field message from the settings class with one generic prompt.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(NodeSettingsRO settings)
			throws InvalidSettingsException {}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {}

	private String getResponseType() {
		return "application/json";
	}

}
