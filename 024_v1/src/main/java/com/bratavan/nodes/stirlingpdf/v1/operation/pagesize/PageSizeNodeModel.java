/*
 * Runs the page-size filter by posting the configured PDF as multipart form data to an HTTP
 * endpoint and turning the plain-text reply into a KNIME table. The server URL and client
 * interceptors come from an incoming config port when one exists, and otherwise from
 * ConfigPortObjectSpec.DEFAULT. configure validates the settings and reports the output specs.
 * execute builds the request, tracks upload progress and maps the response. Settings load and save
 * through PageSizeNodeSettings.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pagesize;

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

class PageSizeNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(PageSizeNodeModel.class);

	/**
	 * Filled by loadValidatedSettingsFrom and read by both configure and execute.
	 */
	private final PageSizeNodeSettings nodeSettings;

	protected PageSizeNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
		nodeSettings = new PageSizeNodeSettings();

	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects,
			final ExecutionContext exec) throws Exception {

		final ConfigPortObjectSpec configPortObjectSpec;

		if (getNrInPorts() == 0) {
			// default configuration
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			// read configuration from incoming spec
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/api/v1/filter/filter-page-size";
		// The fixed endpoint path is appended to the configured server URL. No query parameters
		// are added, so every input travels in the request body.
		final HttpUrl.Builder urlBuilder = HttpUrl
				.parse(serverUrl + path)
				.newBuilder();

		HttpUrl url = urlBuilder.build();

		RequestBody requestBody = RequestBody.create(new byte[0], null);

		MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
		bodyBuilder.setType(MultipartBody.FORM);
		// The PDF is sent as the fileInput part, with its name and content taken by Utils from the
		// stored path.
		bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()),
				Utils.getRequestBody(nodeSettings.fileInput()));
		// The comparator part is sent only when it is enabled. Otherwise the server receives just
		// the file and the page size.
		if (nodeSettings.comparatorEnabled()) {
			bodyBuilder.addFormDataPart("comparator", String.valueOf(nodeSettings.comparator()));
		}
		bodyBuilder.addFormDataPart("standardPageSize", String.valueOf(nodeSettings.standardPageSize()));

		requestBody = bodyBuilder.build();

		// Interceptors from the config are added first. The logging interceptor is added as a
		// network interceptor and logs headers at debug level, with X-API-KEY redacted so the key
		// stays out of the log.
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
		loggingInterceptor.redactHeader("X-API-KEY");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		// Upload progress fills the first half of the node's progress. For example, 3 MB written
		// of 6 MB sets the sub-monitor to 0.5, which is 0.25 overall.
		final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);

		// Wraps the multipart body so each chunk written reports bytes sent against total length,
		// and shows both as a readable size string.
		requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
			uploadProgress.setProgress((double) bytesWritten / contentLength, () ->
			Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength));
		});

		requestBuilder.method("POST", requestBody);
		// Asks the server for text/plain. configure passes the same type to getSpec, so the output
		// spec and the produced table agree.
		requestBuilder.header("accept", getResponseType());

		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// A synchronous OkHttp call, which blocks the executing thread until the server answers.
		Response response = call.execute();
		// Any status outside 200–299 becomes an IOException carrying the code and any body text,
		// e.g. "Encountered HTTP status 400: <body>", and the node execution fails.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		BufferedDataTable[] outData = new BufferedDataTable[2];
		// The mapper chosen by the stored result format reads the response into the output table.
		outData[0] = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// With an input port, the config object is passed through unchanged as a second output so
		// downstream nodes can reuse it.
		if (getNrInPorts() == 0) {
			return new PortObject[] { outData[0] };
		}
		return new PortObject[] { outData[0], inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by one generic message that points the user to the
		// dialog instead of naming the missing field.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		DataTableSpec[] specs = new DataTableSpec[2];
		specs[0] = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { specs[0] };
		}
		// These output ports match execute: the table spec, plus the incoming config spec when a
		// config port exists.
		return new PortObjectSpec[] { specs[0], inSpecs[0] };
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// NOOP
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// NOOP
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Accepts everything, because checking happens in configure and in the dialog's save.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// NOOP
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// NOOP
	}

	/**
	 * A fixed response type shared by execute and configure.
	 */
	private String getResponseType() {
		return "text/plain";
	}

}
