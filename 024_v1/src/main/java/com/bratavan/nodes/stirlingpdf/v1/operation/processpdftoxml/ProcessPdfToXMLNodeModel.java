/*
 * Runs one PDF-to-XML conversion against a remote service over HTTP. The server address and extra
 * interceptors come from the optional config input port, or a default config when the node has no
 * input port. The stored file is sent as a multipart form POST, upload progress is reported
 * through a half-weight sub-progress, and a non-success status becomes an IOException. The chosen
 * response mapper turns the reply into a table; configure uses the same mapper and media type to
 * predict that table's spec. When an input port exists, its object is passed through as a second
 * output.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdftoxml;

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

class ProcessPdfToXMLNodeModel extends NodeModel {
	private static final NodeLogger LOGGER = NodeLogger.getLogger(ProcessPdfToXMLNodeModel.class);
	/**
	 * Filled by loadValidatedSettingsFrom and read by configure and execute; starts with a null
	 * file path until settings are loaded.
	 */
	private final ProcessPdfToXMLNodeSettings nodeSettings;

	protected ProcessPdfToXMLNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
		nodeSettings = new ProcessPdfToXMLNodeSettings();
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// The port count is fixed at construction, so the same check decides here and below
		// whether a config port exists and whether it is passed on.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		}
		else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/v1/convert/pdf/xml";
		// The endpoint path is joined to the configured base URL as text, so the base must be a
		// bare server address for the joined string to parse.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = RequestBody.create(new byte[]{}, null);
		MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
		bodyBuilder.setType(MultipartBody.FORM);
		// The form part is named fileInput; its filename and body both come from the stored file
		// path through Utils.
		bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));
		requestBody = bodyBuilder.build();
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Config interceptors go first, then a network logging interceptor, so the log shows the
		// headers actually sent with the X-API-KEY value hidden.
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		// HEADERS level logs request and response lines plus headers, never the PDF or XML bodies.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
		loggingInterceptor.redactHeader("X-API-KEY");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		// Upload gets half of the node's progress range: 5 MB written of 10 MB sets the
		// sub-progress to 0.5, which shows as 0.25 overall.
		ExecutionMonitor uploadProgress = exec.createSubProgress(.5);
		// Wrapping the multipart body reports each chunk as it is written, with a text of bytes
		// sent over total size.
		requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) ->
			uploadProgress.setProgress((double) bytesWritten / (double) contentLength, () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength))
		);
		requestBuilder.method("POST", requestBody);
		// The same media type is sent as Accept and handed to the mapper, so the reply is read as
		// the kind of content requested.
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the server answers or the call fails with an IOException.
		Response response = call.execute();
		// A non-success status fails the node; for status 500 with body "bad file" the message is
		// "Encountered HTTP status 500: bad file", and with an empty body only the status is
		// shown.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		// The output array has the same shape as the one configure returns, one entry without an
		// input port and two with it.
		if (getNrInPorts() == 0) {
			return new PortObject[]{responseTable};
		}
		return new PortObject[]{responseTable, inObjects[0]};
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by one generic prompt, so the specific message from
		// the settings is not shown here.
		try {
			nodeSettings.validateSettings();
		}
		catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}
		// The output spec is derived from the mapper and media type alone, without contacting the
		// server.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		}
		return new PortObjectSpec[]{responseSpec, inSpecs[0]};
	}

	/**
	 * The node keeps no internal state beyond its settings, so loading and saving internals do
	 * nothing.
	 */
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {}

	/**
	 * One fixed media type shared by configure and execute so the predicted spec and the real
	 * table agree.
	 */
	private String getResponseType() {
		return "application/xml";
	}
}
