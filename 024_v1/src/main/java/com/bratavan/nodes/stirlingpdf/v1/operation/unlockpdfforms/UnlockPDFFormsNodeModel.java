/*
 * Sends the configured PDF file to the server's unlock-pdf-forms endpoint as a multipart POST and
 * turns the PDF reply into an output table. configure validates the settings and announces the
 * output spec. execute resolves the server URL from the optional config input port, or a default,
 * then builds the request, reports upload progress and maps the response. Both methods shape their
 * output the same way: when a config port is connected, its object or spec is passed through as a
 * second output. Settings enter nodeSettings through loadValidatedSettingsFrom and leave through
 * saveSettingsTo.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.unlockpdfforms;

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
import okhttp3.logging.HttpLoggingInterceptor;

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
 * This is the model implementation of UnlockPDFForms.
 */
class UnlockPDFFormsNodeModel extends NodeModel {

    /** the logger instance */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(UnlockPDFFormsNodeModel.class);

    // The settings object holding the model
    private final UnlockPDFFormsNodeSettings nodeSettings = new UnlockPDFFormsNodeSettings();


    /**
     * Constructor for the node model.
     */
    protected UnlockPDFFormsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    //region KNIME Methods

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        // With no input ports the node falls back to ConfigPortObjectSpec.DEFAULT; otherwise the
        // first input must be a config port object, whose spec supplies both the server URL and
        // the client interceptors.
        final var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final var serverUrl = configPortObjectSpec.getUrl();

        // Construct endpoint specific URL
        final var path = "/api/v1/misc/unlock-pdf-forms";
        // HttpUrl.parse returns null for a string it cannot parse, in which case newBuilder throws
        // NullPointerException here before any request is made.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        // Define request body for complex types like e.g. files
        RequestBody requestBody = RequestBody.create(new byte[] {}, null);
        final var bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // The multipart part is named fileInput, and both its file name and its body are derived
        // by Utils from the stored file setting.
        bodyBuilder.addFormDataPart("fileInput",
                Utils.getFilename(nodeSettings.fileInput()),
                Utils.getRequestBody(nodeSettings.fileInput()));
        requestBody = bodyBuilder.build();

        // Construct OKHttp client
        final var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // The logging interceptor writes request and response lines and headers to the debug log,
        // with the value of the X-API-KEY header redacted so the key does not appear in the log.
        final var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        // Build request from parts
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // Upload progress gets half of the node's progress range. For example, 2 MB written of a 4
        // MB body sets the sub-progress to 0.5, which shows as 0.25 overall, together with a
        // written-over-total byte message.
        final var uploadProgress = exec.createSubProgress(0.5);
        // The wrapper reports bytes written and total length to the callback; it must wrap the
        // finished multipart body, so it comes after bodyBuilder.build().
        requestBody = new CountingRequestBody(requestBody,
                (bytesWritten, contentLength) -> uploadProgress.setProgress((double) bytesWritten/contentLength,
                        () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength)));

        requestBuilder.method("POST", requestBody);

        // The accept header asks for application/pdf, the same media type later handed to the
        // response mapper.
        requestBuilder.header("accept", getResponseType());

        final var request = requestBuilder.build();

        final var call = client.newCall(request);

        exec.setProgress("Receiving response");

        // Blocks until the server answers; connection failures surface as IOException from OkHttp.
        final var response = call.execute();
        // Any status outside 200 to 299 becomes an IOException carrying the code and, when
        // non-empty, the body text, e.g. "Encountered HTTP status 500: " followed by the server's
        // message.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Map response to output table
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Combine output table and passed-through config port object
        if (getNrInPorts() == 0) {
            // Without a config port there is one output; otherwise the incoming config object is
            // passed on unchanged as the second output, matching the specs from configure.
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation failure is replaced by one generic message, so the field-specific text
        // from validateSettings is not shown here.
        try {
            nodeSettings.validateSettings();
        }  catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper and response type that execute uses, so the
        // announced table matches the produced one.
        final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {

    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {

    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // Persists the model's own copy; loadValidatedSettingsFrom reads it back under the same
        // keys.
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
        // unused
    }

    //endregion

    //region Convenience Methods

    private String getResponseType() {
        // Fixed media type used for the accept header, the output spec and the response table.
        return "application/pdf";
    }

    //endregion
}
