/*
 * Converts an HTML file by posting it as a multipart form to the server's
 * "/api/v1/convert/html/pdf" endpoint. The PDF reply becomes the output through the response
 * mapper chosen in the settings. An optional config input port supplies the server URL and extra
 * HTTP interceptors; without one the default config is used. When that port exists, its object or
 * spec is passed through as the second output. configure checks the settings and derives the
 * output spec without any network access, while execute does the upload and conversion.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.htmltopdf;

import com.bratavan.nodes.stirlingpdf.v1.CountingRequestBody;
import com.bratavan.nodes.stirlingpdf.v1.Utils;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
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

class HtmlToPdfNodeModel extends NodeModel {
	private static final NodeLogger LOGGER = NodeLogger.getLogger(HtmlToPdfNodeModel.class);
	private final HtmlToPdfNodeSettings nodeSettings = new HtmlToPdfNodeSettings();

	protected HtmlToPdfNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		// With no input port the built-in default config applies. Otherwise the first input's spec
		// supplies the URL and interceptors.
		final ConfigPortObjectSpec configPortObjectSpec = (this.getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT
				: (ConfigPortObjectSpec) inObjects[0].getSpec();

		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/api/v1/convert/html/pdf";
		final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		final var url = urlBuilder.build();

		RequestBody requestBody = RequestBody.create(new byte[0], null);

		final MultipartBody.Builder builder = new MultipartBody.Builder();
		builder.setType(MultipartBody.FORM);
		builder.addFormDataPart("fileInput", Utils.getFilename(this.nodeSettings.fileInput()),
				Utils.getRequestBody(this.nodeSettings.fileInput()));
		// The zoom field is omitted from the form entirely unless the checkbox was ticked; its
		// text is sent as-is.
		if (this.nodeSettings.zoomEnabled()) {
			builder.addFormDataPart("zoom", String.valueOf(this.nodeSettings.zoom()));
		}

		requestBody = builder.build();

		final var clientBuilder = new OkHttpClient().newBuilder();
		// Config interceptors run as application interceptors. The logging one is a network
		// interceptor, so it sees the final headers. At HEADERS level only request and response
		// headers reach the debug log, with the X-API-KEY value masked.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final var loggingInterceptor = new HttpLoggingInterceptor(message -> HtmlToPdfNodeModel.LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
		loggingInterceptor.redactHeader("X-API-KEY");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final var client = clientBuilder.build();

		final var requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// Upload progress fills the first half of the node's progress bar. Example: 5 MB of 10 MB
		// written sets the sub-progress to 0.5, which is 0.25 overall.
		final var uploadProgress = exec.createSubProgress(0.5);
		// The wrapper reports each chunk written. The message supplier is lazy, so the byte-count
		// strings are built only when the progress message is shown.
		requestBody = new CountingRequestBody(requestBody, (bytesWritten,
				contentLength) -> uploadProgress.setProgress((double) bytesWritten / contentLength,
						() -> Utils.humanReadableByteCountSI(bytesWritten) + " / "
								+ Utils.humanReadableByteCountSI(contentLength)));
		requestBuilder.method("POST", requestBody);
		requestBuilder.header("accept", this.getResponseType());
		final var request = requestBuilder.build();
		final var call = client.newCall(request);

		exec.setProgress("Receiving response");
		// Blocks until the response headers arrive; the upload progress above advances during this
		// call.
		final Response response = call.execute();
		if (response.isSuccessful()) {
			final var result = this.nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());
			// Output shape must match configure: one table alone, or the table followed by the
			// untouched config input.
			if (this.getNrInPorts() == 0) {
				return new PortObject[] { result };
			}
			return new PortObject[] { result, inObjects[0] };
		}
		// Any non-2xx status fails the node, e.g. "Encountered HTTP status 500: <body text>"; the
		// body is appended only when it is non-empty.
		String message = "Encountered HTTP status " + response.code();
		final String body = response.body().string();
		if (body != null && !body.isEmpty()) {
			message += ": " + body;
		}
		throw new IOException(message);
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// The specific validation message is replaced by a generic prompt to configure the node.
		try {
			this.nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The spec depends only on the mapper and the fixed PDF content type, so no request is
		// needed here.
		final var result = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] { result };
		}
		return new PortObjectSpec[] { result, inSpecs[0] };
	}

	/**
	 * Nothing is cached between runs, so there is nothing to restore or persist.
	 */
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
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// settings are validated in configure
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		// Loads without prior checks because validateSettings accepts anything. Incomplete
		// settings surface at the next configure.
		this.nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

	/**
	 * One fixed content type feeds the accept header, the mapper's output spec and its table
	 * conversion.
	 */
	private String getResponseType() {
		return "application/pdf";
	}
}
