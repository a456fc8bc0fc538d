/*
 * Executes the auto-split operation by posting the configured file as a multipart form to a fixed
 * server path. It then turns the response into a table through the selected response mapper. The
 * server URL and extra interceptors come from the config spec on the optional first input port, or
 * from the default spec when the node has no inputs. When an input exists, it is passed through
 * unchanged as a second output. configure applies the same validation and port logic, so the specs
 * it predicts match what execute returns.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.autosplitpdf;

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

class AutoSplitPdfNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(AutoSplitPdfNodeModel.class);

	private final AutoSplitPdfNodeSettings nodeSettings;

	protected AutoSplitPdfNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
		nodeSettings = new AutoSplitPdfNodeSettings();
	}

	/**
	 * The node keeps no internal state, so there is nothing to load or save here.
	 */
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, there is no spec to read, so the default configuration is used.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/api/v1/misc/auto-split-pdf";
		// The server URL is concatenated directly with the path, so a trailing slash on it
		// produces a double slash. HttpUrl.parse returns null for a malformed URL, which makes
		// newBuilder throw.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		final HttpUrl url = urlBuilder.build();

		// Placeholder only: it is overwritten by the multipart body below before any use.
		RequestBody requestBody = RequestBody.create(new byte[0], null);

		MultipartBody.Builder builder;
		builder = new MultipartBody.Builder();
		builder.setType(MultipartBody.FORM);

		builder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));
		// The duplexMode field is sent only when its Enabled flag is set. Otherwise the form omits
		// it entirely.
		if (nodeSettings.duplexModeEnabled()) {
			builder.addFormDataPart("duplexMode", String.valueOf(nodeSettings.duplexMode()));
		}

		requestBody = builder.build();

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The configuration's interceptors are added first, and the logging interceptor is
		// appended after them.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Logs request and response headers at debug level, with the X-API-KEY value redacted from
		// the log.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
		loggingInterceptor.redactHeader("X-API-KEY");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		// Upload progress fills the first half of the node's progress. For example, 5 MB written
		// of 10 MB gives sub-progress 0.5, which is 0.25 overall.
		final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
		requestBody = new CountingRequestBody(requestBody,
				(bytesWritten, contentLength) -> uploadProgress.setProgress(bytesWritten / (double) contentLength,
						() -> Utils.humanReadableByteCountSI(bytesWritten) + " / "
								+ Utils.humanReadableByteCountSI(contentLength)));

		requestBuilder.method("POST", requestBody);

		// The same media type is passed to the mapper below, so the header and the table
		// conversion agree.
		requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// Any non-2xx status aborts with the code, plus the body text when it is non-empty, for
		// example "Encountered HTTP status 500: <body>".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
				getResponseType());
		// Output order is fixed: the response table first, then the passed-through config input
		// when present.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by one generic message asking the user to configure
		// the node.
		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// Builds the output spec from the mapper and the same response type that execute uses.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Left empty: values are checked only in configure and in the dialog before saving.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {}

	/**
	 * The node always requests a ZIP, which is used both as the accept header and as the mapper's
	 * response type.
	 */
	private String getResponseType() {
		return "application/zip";
	}

}
