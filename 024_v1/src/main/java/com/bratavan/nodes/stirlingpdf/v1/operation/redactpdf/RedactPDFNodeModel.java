/*
 * Runs the redaction as a single multipart HTTP POST to the server's redact endpoint and turns the
 * reply into an output table. configure validates the settings and derives output specs without
 * contacting the server. execute takes the server URL from the incoming config spec, adds the file
 * and every enabled optional parameter as form fields, and uploads with progress reporting. It
 * then hands a successful response to the selected ResponseMapper. Settings enter only through
 * loadValidatedSettingsFrom into the nodeSettings field, which configure and execute then read.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.redactpdf;

import com.bratavan.nodes.stirlingpdf.v1.CountingRequestBody;
import com.bratavan.nodes.stirlingpdf.v1.Utils;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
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

/**
 * This is the model implementation of RedactPDF.
 */
class RedactPDFNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(RedactPDFNodeModel.class);

    private final RedactPDFNodeSettings nodeSettings = new RedactPDFNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected RedactPDFNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec = null;
        // With no input port, the default config spec supplies the URL. The factory shown always
        // creates one input port, so the else branch is the one taken there.
        if (getNrInPorts() == 0) {
                 configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
                 configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
                final String path = "/api/v1/security/redact";
                // HttpUrl.parse returns null for a string it cannot parse, so a malformed server
                // URL fails here before any request is built.
                HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();        final HttpUrl url = urlBuilder.build();
		RequestBody requestBody = RequestBody.create(new byte[0], null);
                MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
                bodyBuilder.setType(MultipartBody.FORM);
                // The file part is added unconditionally; configure's validation requires
                // fileInput to be non-empty.
                bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));
                if (nodeSettings.pageNumbersEnabled()) {
                        bodyBuilder.addFormDataPart("pageNumbers", String.valueOf(nodeSettings.pageNumbers()));
                }
                if (nodeSettings.redactionsEnabled()) {
                        // Each entry becomes its own repeated "redactions" field. For example,
                        // {"foo", "bar"} produces two parts with the same name.
                        Arrays.stream(nodeSettings.redactions()).forEach(value -> bodyBuilder.addFormDataPart("redactions", String.valueOf(value)));
                }
                if (nodeSettings.convertPDFToImageEnabled()) {
                        // String.valueOf turns the boolean into the text "true" or "false".
                        bodyBuilder.addFormDataPart("convertPDFToImage", String.valueOf(nodeSettings.convertPDFToImage()));
                }
                if (nodeSettings.pageRedactionColorEnabled()) {
                        bodyBuilder.addFormDataPart("pageRedactionColor", String.valueOf(nodeSettings.pageRedactionColor()));
                }
		requestBody = bodyBuilder.build();
	final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
	// The config spec adds its interceptors first; the logging interceptor is added after them as
	// a network interceptor.
	configPortObjectSpec.addInterceptors(clientBuilder);
	final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
			logMessage -> LOGGER.debug(logMessage));
	loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
	// Headers are logged at debug level, with the X-API-KEY value masked in the log output.
	loggingInterceptor.redactHeader("X-API-KEY");
	clientBuilder.addNetworkInterceptor(loggingInterceptor);
	final OkHttpClient client = clientBuilder.build();
	final Request.Builder requestBuilder = new Request.Builder();
	requestBuilder.url(url);
	exec.setProgress("Sending request");
	// Upload progress fills the first half of the node's progress. For example, 5 MB written of 10
	// MB gives 0.5 of the sub-progress, which is 0.25 overall.
	final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
	requestBody = new CountingRequestBody(requestBody,
			(bytesWritten, contentLength) -> uploadProgress.setProgress((double) bytesWritten / contentLength,
					() -> Utils.humanReadableByteCountSI(bytesWritten) + " / "
							+ Utils.humanReadableByteCountSI(contentLength)));
	requestBuilder.method("POST", requestBody);
	// The accept header and the mapper below use the same getResponseType string.
	requestBuilder.header("accept", getResponseType());
	final Request request = requestBuilder.build();
	final Call call = client.newCall(request);
	exec.setProgress("Receiving response");
	final Response response = call.execute();
	// For a non-2xx reply, the body text is appended to the message, for example "Encountered HTTP
	// status 400: <body>". The IOException then fails the node.
	if (!response.isSuccessful()) {
		String message = "Encountered HTTP status " + response.code();
		final String bodyString = response.body().string();
		if (bodyString != null && !bodyString.isEmpty()) {
			message += ": " + bodyString;
		}
                throw new IOException(message);
	}
        final var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
        return new PortObject[] { responseTable };
        } else {
        // The incoming configuration object is returned unchanged as the second output.
        return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
                // Any validation failure is replaced by one generic message, so the user is told
                // to configure the node rather than which field is missing.
                nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
                throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        // The spec comes from the same mapper and response type that execute uses, so the
        // configured spec matches the executed table.
        final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
               return new PortObjectSpec[] { responseSpec };
        } else {
               return new PortObjectSpec[] { responseSpec, inSpecs[0] };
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

    /**
     * No checks happen here; missing values are caught in configure through
     * nodeSettings.validateSettings.
     */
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
      * The node always requests and maps a PDF response.
      */
     private String getResponseType() {
             return "application/pdf";
     }

}
