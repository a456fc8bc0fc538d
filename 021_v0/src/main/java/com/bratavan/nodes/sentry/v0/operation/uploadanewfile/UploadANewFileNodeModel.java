/*
 * Performs the upload as a multipart POST to the project's files/dsyms endpoint. execute reads the
 * server URL and extra HTTP interceptors from the incoming configuration spec and builds the
 * request body from the chosen file. It sends the request synchronously with OkHttp and turns a
 * successful response into a table through the selected response mapper. configure validates the
 * same private settings object and derives the output spec from the same mapper and response type.
 * Settings arrive through loadValidatedSettingsFrom, and no internals are persisted.
 */
package com.bratavan.nodes.sentry.v0.operation.uploadanewfile;

import com.bratavan.nodes.sentry.v0.CountingRequestBody;
import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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

class UploadANewFileNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(UploadANewFileNodeModel.class);

	private final UploadANewFileNodeSettings nodeSettings = new UploadANewFileNodeSettings();

	protected UploadANewFileNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}


	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port the default configuration spec supplies the URL and interceptors;
		// otherwise the spec of the connected configuration object is used.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/files/dsyms/";
        // Each placeholder is replaced by its URL-path-encoded value; String.valueOf turns a null
        // setting into the text "null" instead of throwing.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
        // HttpUrl.parse returns null for a malformed base URL, in which case newBuilder throws a
        // NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = RequestBody.create(new byte[0], null);
		final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
		bodyBuilder.setType(MultipartBody.FORM);
		// The form has a single part named "file", whose filename and content are derived by Utils
		// from the stored path.
		bodyBuilder.addFormDataPart("file", Utils.getFilename(nodeSettings.file()), Utils.getRequestBody(nodeSettings.file()));
		requestBody = bodyBuilder.build();
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		// Only headers are logged, at debug level, and the Authorization value is redacted. The
		// logger is added after the configuration's interceptors.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // The upload gets half of the node's progress range. The counting wrapper reports bytes
        // written over content length: 5,000,000 of 20,000,000 bytes gives 0.25 of the
        // sub-progress, which is 0.125 overall, with a human-readable byte count as the message.
        ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> uploadProgress.setProgress( (double) bytesWritten / contentLength, () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength) ));
		requestBuilder.method("POST", requestBody);
		// The accept header asks for JSON, the same type later passed to the response mapper.
		requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; network failures surface as an IOException from
        // execute.
        Response response = call.execute();

        // Any status outside 200–299 fails the node with the status code and, when non-empty, the
        // response body text appended.
        if(!response.isSuccessful()) {
        	String message = "Encountered HTTP status " + response.code();
        	String bodyString = response.body().string();
        	if(bodyString != null && !bodyString.isEmpty()) {
        		message += ": " + bodyString;
        	}
        	throw new IOException(message);
        }

		// configure derives its spec from this same mapper and response type.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// The configuration object is returned unchanged as the second output so it can be chained
		// to further nodes.
		if(getNrInPorts() == 0) {
			return new PortObject[]{responseTable};
		} else {
			return new PortObject[]{responseTable, inObjects[0]};
		}
	}


	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by one generic message, so the specific missing field
		// is not reported here.
		try {
			nodeSettings.validateSettings();
		} catch(InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// getResponseMapper throws NoSuchElementException when the stored format identifier is not
		// among MAPPERS.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if(getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		} else {
			return new PortObjectSpec[]{responseSpec, inSpecs[0]};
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


	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}


	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}


	@Override
	protected void reset() {
	}


	/**
	 * The single response type, used both for the accept header and for the mapper's spec and
	 * table.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
