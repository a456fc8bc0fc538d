/*
 * Sends the configured PDF, plus any enabled overlay parameters, as a multipart POST to the
 * server's add-image endpoint and turns the reply into a table. The server URL and extra
 * interceptors come from the spec on input port 0, or from ConfigPortObjectSpec.DEFAULT when the
 * node has no inputs; with an input, that object is also passed through as the second output.
 * configure validates the settings and predicts the table spec from the chosen response mapper.
 * execute builds the request, reports upload progress and throws on an unsuccessful status.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.overlayimage;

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

class OverlayImageNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(OverlayImageNodeModel.class);

	private final OverlayImageNodeSettings nodeSettings;

	protected OverlayImageNodeModel(final PortType[] inPorts, final PortType[] outPorts) {

		super(inPorts, outPorts);

		nodeSettings = new OverlayImageNodeSettings();
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception { // NOSONAR - propagate exceptions

		final ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();

		final String path = "/api/v1/misc/add-image";

		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();

		RequestBody requestBody = RequestBody.create(new byte[0], null);

		final var bodyBuilder = new MultipartBody.Builder();
		// The fileInput part is always sent. Each optional part is added only when its Enabled
		// flag is set, so stored values for disabled parameters never reach the server.
		bodyBuilder.setType(MultipartBody.FORM) //
				.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()),
						Utils.getRequestBody(nodeSettings.fileInput()));
		if (nodeSettings.imageFileEnabled()) {
			bodyBuilder.addFormDataPart("imageFile", Utils.getFilename(nodeSettings.imageFile()),
									Utils.getRequestBody(nodeSettings.imageFile()));
		}
		if (nodeSettings.xEnabled()) {
			bodyBuilder.addFormDataPart("x", String.valueOf(nodeSettings.x()));
		}
		if (nodeSettings.yEnabled()) {
			bodyBuilder.addFormDataPart("y", String.valueOf(nodeSettings.y()));
		}
		if (nodeSettings.everyPageEnabled()) {
			bodyBuilder.addFormDataPart("everyPage", String.valueOf(nodeSettings.everyPage()));
		}
		requestBody = bodyBuilder.build();

		// A new client is built on every execution. Interceptors from the config spec are added
		// first, then a network logger at HEADERS level that redacts X-API-KEY, so the key never
		// appears in the debug log.
		final var clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		final var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
		loggingInterceptor.redactHeader("X-API-KEY");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		// Upload is given half of the node's progress. For example, 512000 of 1024000 bytes
		// written gives 0.5 of the sub-progress, which is 0.25 overall. The byte-count message is
		// built lazily by the supplier.
		final var uploadProgress = exec.createSubProgress(0.5);
		requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) //
				-> uploadProgress.setProgress(bytesWritten / (double) contentLength, //
						() -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength)));

		requestBuilder.method("POST", requestBody);
		// The accept header and the mapper both use getResponseType(), so the requested type and
		// the parsed type always agree.
		requestBuilder.header("accept", getResponseType());

		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// execute() blocks until response headers arrive.
		Response response = call.execute();

		// Any status outside 200–299 becomes an IOException. A non-empty body is appended, for
		// example "Encountered HTTP status 500: <body text>".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final var bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// The output order matches configure: the response table first, then the passed-through
		// config object when an input exists.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		// Any validation failure is replaced with one generic message telling the user the node
		// still needs configuring.
		try {
			nodeSettings.validateSettings();
		} catch (@SuppressWarnings("unused") InvalidSettingsException e) {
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
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// No internals in this node model.
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// No internals in this node model.
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {

		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * No checks happen here; incomplete settings are caught later by configure.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// No validation needed.
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {

		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// No internal state to reset.
	}

	/**
	 * Fixed string used for the accept header and for both the mapper's spec and table.
	 */
	private String getResponseType() {
		return "application/pdf";
	}
}
