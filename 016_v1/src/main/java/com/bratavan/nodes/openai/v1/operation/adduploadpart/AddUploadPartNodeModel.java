/*
 * Sends the chosen file as the data part of a multipart form POST to the server's
 * /uploads/{id}/parts path and turns the JSON reply into a KNIME table. The server URL and extra
 * interceptors come from a config spec, taken from the first input port or from a default when the
 * node has no input ports. Upload progress is reported through a byte-counting body wrapper.
 * configure validates the shared settings instance that execute reads, and any input config object
 * is passed through as a second output.
 */
package com.bratavan.nodes.openai.v1.operation.adduploadpart;

import com.bratavan.nodes.openai.v1.CountingRequestBody;
import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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

class AddUploadPartNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(AddUploadPartNodeModel.class);

	private final AddUploadPartNodeSettings nodeSettings;

	protected AddUploadPartNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
		this.nodeSettings = new AddUploadPartNodeSettings();
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {


		final ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/uploads/{upload_id}/parts";
		// The upload id is encoded as one path segment before it is substituted; the id "abc"
		// gives "/uploads/abc/parts".
		path = path.replace("{upload_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.uploadId())));
		final HttpUrl.Builder urlBuilder
				= HttpUrl.parse(serverUrl + path).newBuilder();
		final HttpUrl url = urlBuilder.build();
		

		RequestBody requestBody = RequestBody.create(new byte[0], null);
		final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
		bodyBuilder.setType(MultipartBody.FORM);
		// The file goes in a form part named "data", and both its file name and its body come from
		// the stored path.
		bodyBuilder.addFormDataPart("data", Utils.getFilename(nodeSettings.data()), Utils.getRequestBody(nodeSettings.data()));
		
		requestBody = bodyBuilder.build();
		

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		
		configPortObjectSpec.addInterceptors(clientBuilder);

		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
		// keep credentials out of the log
		loggingInterceptor.redactHeader("Authorization");
		// As a network interceptor it logs the headers as they are actually sent, after any
		// interceptors added earlier have run, and only at debug level.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();
		final Request.Builder requestBuilder = new Request.Builder();

		requestBuilder.url(url);

		exec.setProgress("Sending request");
		// Upload progress fills half of the node's progress range; with 5,000,000 of 10,000,000
		// bytes written, the sub-monitor shows 0.5, which is 0.25 overall.
		final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
		// The counting wrapper has to be the body given to the request, so it wraps the finished
		// multipart body before method is called.
		requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
			uploadProgress.setProgress(
				(double)  bytesWritten / contentLength,
				() -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength));
		});

		requestBuilder.method("POST", requestBody);
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();

		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();
		if (!response.isSuccessful()) {
			// A failed status becomes an IOException; a 404 with the body "not found" gives
			// "Encountered HTTP status 404: not found", and an empty body leaves only the status
			// part.
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The mapper chosen by the stored result format turns the response into the output table.
		BufferedDataTable table = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		// With an input port, the config object is passed through unchanged as a second output,
		// matching the two specs from configure.
		if (getNrInPorts() == 0) {
			return new PortObject[] { table };
		} else {
			return new PortObject[] { table, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
	
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Every validation failure is replaced by one general message asking the user to
			// configure the node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		
		// The output spec comes from the same mapper that execute uses, so both agree on the table
		// layout.
		DataTableSpec spec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { spec };
		} else {
			return new PortObjectSpec[] { spec, inSpecs[0] };
		}
	}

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
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {}
	
	private String getResponseType() {
		// This fixed value serves both as the Accept header and as the format hint for the
		// response mapper.
		return "application/json";
	}

}
