/*
 * Sends one multipart POST to the server's send-email endpoint and turns the reply into a data
 * table. execute takes the base URL and client interceptors from the incoming configuration spec
 * and builds form parts from nodeSettings. It then wraps the body to report upload progress and
 * runs the call synchronously. A non-success status becomes an IOException with the status code
 * and any body text; otherwise the selected response mapper builds the table. configure validates
 * the same settings and asks the mapper for the table spec, and both methods pass the input
 * configuration through as the second output.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.sendemailwithattachment;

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
 * Model of the node.
 */
class SendEmailWithAttachmentNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(SendEmailWithAttachmentNodeModel.class);

    private final SendEmailWithAttachmentNodeSettings nodeSettings = new SendEmailWithAttachmentNodeSettings();

    protected SendEmailWithAttachmentNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // With no input port, the built-in default spec supplies the server URL. Otherwise the
        // spec of the first input object is used.
        ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // base url
        String serverUrl = configPortObjectSpec.getUrl();

        // endpoint path
        String path = "/api/v1/general/send-email";
        // The path is appended to the base URL as plain text. HttpUrl.parse returns null for a
        // string it cannot parse, and newBuilder would then throw NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();

        // request body (including file input(s))
        RequestBody requestBody = RequestBody.create(new byte[0], null);

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // The file part's name and content both come from the stored file input, through Utils.
        bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()),
                Utils.getRequestBody(nodeSettings.fileInput()));
        // String.valueOf does not reject null, so a null recipient is sent as the text "null".
        bodyBuilder.addFormDataPart("to", String.valueOf(nodeSettings.to()));
        // The subject and body parts are added only when their enable flag is set; otherwise their
        // stored text is ignored.
        if (nodeSettings.subjectEnabled()) {
            bodyBuilder.addFormDataPart("subject", String.valueOf(nodeSettings.subject()));
        }

        if (nodeSettings.bodyEnabled()) {
            bodyBuilder.addFormDataPart("body", String.valueOf(nodeSettings.body()));
        }

        requestBody = bodyBuilder.build();

        // Interceptors from the configuration spec are added before the logging interceptor.
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs request and response headers at debug level, with the X-API-KEY header value
        // redacted.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // progress monitoring
        exec.setProgress("Sending request");
        // Upload progress fills half of the node's progress range. For example, 2 MB written of 4
        // MB reports 0.5 on the sub-monitor, which is a quarter of the whole.
        ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
            uploadProgress.setProgress(1.0 * bytesWritten / contentLength,
                    () -> Utils.humanReadableByteCountSI(bytesWritten) + " / "
                            + Utils.humanReadableByteCountSI(contentLength));
        });

        // The method and body are set after wrapping, so the counting body is the one that gets
        // sent.
        requestBuilder.method("POST", requestBody);
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Runs the request on this thread and blocks until the server answers.
        Response response = call.execute();
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // The whole error body is read as a string and appended to the message. An empty body
            // leaves only the status, for example "Encountered HTTP status 500".
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen by the stored result format builds the output table from the response.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            // The input configuration object is returned unchanged as the second output, matching
            // the factory's two output ports.
            return new PortObject[]{responseTable,inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation error is replaced with one generic message, so the user is asked to
        // configure the node instead of being told which field is missing.
        try {
            nodeSettings.validateSettings();
        }
        catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The table spec depends only on the mapper, so it is known before execution.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * Nothing is kept between executions, so internals are neither loaded nor saved.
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
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Settings are not checked here; missing keys fall back to defaults when
     * loadValidatedSettingsFrom reads them.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // no extra validation needed
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * Gives one accept type used by both execute and configure, so the request header and the
     * mapper's spec stay the same.
     */
    private String getResponseType() {
        return "*/*";
    }    
}
