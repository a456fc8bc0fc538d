/*
 * Runs a page-count filter on a remote PDF service. execute posts the configured file as a
 * multipart form, adding the comparator and page count only when their flags are set. It then
 * turns the plain-text reply into a table through the chosen response mapper. The server URL and
 * extra client interceptors come from the spec on input port 0, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port. With an input port, that port
 * object is passed through as a second output. configure validates the settings and predicts the
 * output spec with the same mapper and response type as execute, so the two agree.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pagecount;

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

class PageCountNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(PageCountNodeModel.class);
	/**
	 * loadValidatedSettingsFrom fills this instance, and configure and execute read it. It is the
	 * model's only state.
	 */
	private final PageCountNodeSettings nodeSettings = new PageCountNodeSettings();

	protected PageCountNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

		final ConfigPortObjectSpec configPortObjectSpec;
		// The port count is fixed at construction, so with zero input ports the default
		// configuration is always used.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		}
		else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/api/v1/filter/filter-page-count";
		// The endpoint path is appended to the server URL as text. HttpUrl.parse returns null for
		// a string that is not a valid http or https URL, and newBuilder then throws
		// NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = RequestBody.create(new byte[0], null);
		{
			final var bodyBuilder = new MultipartBody.Builder();
			bodyBuilder.setType(MultipartBody.FORM);
			bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()),
					Utils.getRequestBody(nodeSettings.fileInput()));
			// Optional fields are sent only when enabled. String.valueOf turns an unset page count
			// into the text "null".
			if (nodeSettings.comparatorEnabled()) {
				bodyBuilder.addFormDataPart("comparator", String.valueOf(nodeSettings.comparator()));
			}
			if (nodeSettings.pageCountEnabled()) {
				bodyBuilder.addFormDataPart("pageCount", String.valueOf(nodeSettings.pageCount()));
			}
			requestBody = bodyBuilder.build();
		}

		final var clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the config spec are added as application interceptors. The logging
		// interceptor below runs at network level.
		configPortObjectSpec.addInterceptors(clientBuilder);

		final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		// Only request and response headers reach the debug log, and the X-API-KEY value is
		// redacted.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
		loggingInterceptor.redactHeader("X-API-KEY");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final var client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");

		// The upload gets half of the node's progress bar.
		final var uploadProgress = exec.createSubProgress(0.5);
		requestBody = new CountingRequestBody(requestBody,
				(bytesWritten, contentLength) -> {
					// Progress is the fraction of bytes written. For example, 250000 of 1000000
					// bytes gives 0.25 of the sub-progress, which is 0.125 overall.
					uploadProgress.setProgress((double)bytesWritten / (double)contentLength,
							() -> Utils.humanReadableByteCountSI(bytesWritten) + " / " +
									Utils.humanReadableByteCountSI(contentLength));
				});
		requestBuilder.method("POST", requestBody);
		// The accept header and the type passed to the mapper come from the same method, so they
		// always match.
		requestBuilder.header("accept", getResponseType());

		final var request = requestBuilder.build();
		final var call = client.newCall(request);

		exec.setProgress("Receiving response");
		Response response = call.execute();
		// Any non-2xx status becomes an IOException carrying the status code and, if present, the
		// error body. For example, a 500 with an empty body gives "Encountered HTTP status 500".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String body = response.body().string();
			if (body != null && !body.isEmpty()) {
				message += ": " + body;
			}
			throw new IOException(message);
		}

		// The mapper reads the response body into the output table.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper()
				.getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		else {
			// The config port object is forwarded unchanged, so later nodes can reuse the same
			// configuration.
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by a generic message asking the user to configure the
		// node.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		final DataTableSpec responseSpec = nodeSettings.getResponseMapper()
				.getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	/**
	 * No internal state is kept, so loading and saving internals does nothing.
	 */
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

	/**
	 * This accepts any settings; the required values are checked in configure instead.
	 */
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
	 * The endpoint's reply is requested and mapped as plain text.
	 */
	private String getResponseType() {
		return "text/plain";
	}

}
