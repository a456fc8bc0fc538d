package com.bratavan.nodes.stirlingpdf.v1.operation.converttoimage;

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

/**
 * The node model for the Convert to Image node.
 */
class ConvertToImageNodeModel extends NodeModel {

    /**
     * Receives the HTTP header log lines at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(ConvertToImageNodeModel.class);

	// the settings of the configuration dialog
    private final ConvertToImageNodeSettings nodeSettings = new ConvertToImageNodeSettings();
	
    /**
     * The number of input ports chosen here decides whether a config spec is read from the input
     * and whether it is passed through.
     */
    protected ConvertToImageNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
    	ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the built-in default spec supplies the server URL. Otherwise the
        // first input's spec is cast to ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
        	configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/v1/convert/pdf/img";
        // The endpoint path is appended as plain text to the configured server URL.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path)
				.newBuilder();

		HttpUrl url = urlBuilder.build();

		// set body parts
		RequestBody requestBody = RequestBody.create(new byte[] {}, null);
		// FORM makes the body multipart/form-data, with one named part per parameter.
		MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
		bodyBuilder.setType(MultipartBody.FORM);

		// required
		bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()),
				Utils.getRequestBody(nodeSettings.fileInput()));

		// optional

		if (nodeSettings.imageFormatEnabled()) {
			// A disabled field is left out of the form entirely. String.valueOf turns a null value
			// into the text "null" instead of throwing.
			bodyBuilder.addFormDataPart("imageFormat",
					String.valueOf(nodeSettings.imageFormat()));
		}

		if (nodeSettings.singleOrMultipleEnabled()) {
			bodyBuilder.addFormDataPart("singleOrMultiple",
					String.valueOf(nodeSettings.singleOrMultiple()));
		}

    	if (nodeSettings.pageNumbersEnabled()) {
			bodyBuilder.addFormDataPart("pageNumbers",
					String.valueOf(nodeSettings.pageNumbers()));
    	}
    	
    	if (nodeSettings.colorTypeEnabled()) {
			bodyBuilder.addFormDataPart("colorType",
					String.valueOf(nodeSettings.colorType()));
    	}
    	
    	if (nodeSettings.dpiEnabled()) {
			bodyBuilder.addFormDataPart("dpi",
					String.valueOf(nodeSettings.dpi()));
    	}

		// Replaces the empty placeholder body with the finished multipart form.
		requestBody = bodyBuilder.build();

		// setup logging
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the config spec are added first. The logging interceptor runs at
		// network level, so it sees the headers as sent, with X-API-KEY redacted.
		configPortObjectSpec.addInterceptors(clientBuilder);
    	HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((message) -> LOGGER.debug(message));
    	// HEADERS level logs request and response lines and headers but no bodies, so the uploaded
    	// file is never written to the log.
    	loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);  
    	loggingInterceptor.redactHeader("X-API-KEY");
    	clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();

		// request builder
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		// upload progress
		exec.setProgress("Sending request");
		// The upload takes up the first half of the node's progress bar.
		ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
        // The wrapper reports bytes written as they go. For example, 5 MB written of 10 MB gives
        // 0.5 of this sub-progress, which is 0.25 overall, shown with a "5.0 MB / 10.0 MB" style
        // message.
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> { 
        	uploadProgress.setProgress(
        			(double) bytesWritten / contentLength, 
        			() -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength));
        });

        // build and execute request
		requestBuilder.method("POST", requestBody);
		// The accept header uses the same response type that is later handed to the mapper.
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the server answers. The response body is read later, by the mapper or by
		// the error branch.
		Response response = call.execute();

		// handle response
		if (!response.isSuccessful()) {
			// A non-2xx status fails the node. For example, a 400 reply with body "bad" becomes
			// "Encountered HTTP status 400: bad", and an empty body leaves only the status.
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString!=null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// The mapper reads the response body into a table using the progress context.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		// The output count must match configure: one table alone, or the table plus the unchanged
		// config input.
		if (getNrInPorts()==0) {
			return new PortObject[] {responseTable};
		} else {
			return new PortObject[] {responseTable, inObjects[0]};
		}
	}

	@Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation error is replaced by one generic message, and the original detail is
		// dropped.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The spec comes from the same mapper and response type as execute uses, so the declared
		// and produced tables agree.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts()==0) {
			return new PortObjectSpec[] {responseSpec};
		} else {
			return new PortObjectSpec[] {responseSpec, inSpecs[0]};
		}
    }
	
	/**
	 * A single fixed type is used in three places: the accept header, the output spec and the
	 * table mapping.
	 */
	private String getResponseType() {
		return "image/*";
	}

    @Override
    protected void reset() {
        // no reset is needed, but the model must implement this method
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // no internals to load
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // no internals to save
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        // Writes out the same settings object that execute and configure read.
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // no validation needed
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        // validateSettings does nothing, so any settings that loadSettingsFrom accepts are taken
        // as they are.
        nodeSettings.loadSettingsFrom(settings);
    }

}
