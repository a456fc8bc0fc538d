/*
 * Runs the auto-redact operation as a single multipart POST to /api/v1/security/auto-redact on the
 * server named by the incoming config spec. The uploaded file and text list are always sent. Each
 * optional field is sent only when its enable flag is set. The selected ResponseMapper turns the
 * PDF response into the output table, and the config port object is passed through unchanged.
 * Settings arrive via loadValidatedSettingsFrom into the shared nodeSettings. The validateSettings
 * override accepts anything, so the real check happens in configure.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.autoredactpdf;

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
 * This is the model implementation of AutoRedactPdf.
 */
class AutoRedactPdfNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(AutoRedactPdfNodeModel.class);
    private final AutoRedactPdfNodeSettings nodeSettings = new AutoRedactPdfNodeSettings();

    protected AutoRedactPdfNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the built-in default config is used; otherwise the spec of the config
        // object on port 0 supplies URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/v1/security/auto-redact";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();    
        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // The file part carries the file name and its contents. listOfText is always sent, even
        // when empty.
        bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));
        bodyBuilder.addFormDataPart("listOfText", String.valueOf(nodeSettings.listOfText()));
        // When a flag is off, the field is left out of the form entirely rather than sent as false
        // or blank.
        if (nodeSettings.useRegexEnabled()) {
            bodyBuilder.addFormDataPart("useRegex", String.valueOf(nodeSettings.useRegex()));
        }
        if (nodeSettings.wholeWordSearchEnabled()) {
            bodyBuilder.addFormDataPart("wholeWordSearch", String.valueOf(nodeSettings.wholeWordSearch()));
        }
        if (nodeSettings.redactColorEnabled()) {
            bodyBuilder.addFormDataPart("redactColor", String.valueOf(nodeSettings.redactColor()));
        }
        if (nodeSettings.customPaddingEnabled()) {
            bodyBuilder.addFormDataPart("customPadding", String.valueOf(nodeSettings.customPadding()));
        }
        if (nodeSettings.convertPDFToImageEnabled()) {
            bodyBuilder.addFormDataPart("convertPDFToImage", String.valueOf(nodeSettings.convertPDFToImage()));
        }
        requestBody = bodyBuilder.build();
    
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its own interceptors before the logging one, so they are set up
        // first on the builder.
        configPortObjectSpec.addInterceptors(clientBuilder);        
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> 
                LOGGER.debug(logMessage)
        );
        // HEADERS logs request and response lines plus headers at debug level, never bodies. The
        // X-API-KEY value is masked in those logs.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        // As a network interceptor, the logger sees the headers as they are actually sent,
        // including any added by the config's interceptors.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // Upload progress fills the first half of the node's progress bar. For example, 5 MB of 10
        // MB written gives 0.5 of the sub-progress, which is 0.25 overall.
        final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
        requestBody = new CountingRequestBody(
                requestBody,
                (bytesWritten, contentLength) -> 
                    uploadProgress.setProgress(
                            (double)bytesWritten/contentLength,
                            () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " 
                                    + Utils.humanReadableByteCountSI(contentLength)                                            
                    )
        );
        requestBuilder.method("POST", requestBody);
        // The accept header and the response mapping both use the same fixed media type from
        // getResponseType.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();

        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // This call blocks until the response headers arrive; the upload happens inside it, which
        // drives the progress callback above.
        final Response response = call.execute();

        // Any non-2xx status fails the node with a message such as "Encountered HTTP status 400: "
        // followed by the response body, if one was returned.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper reads the response body into a table; its column layout must match what
        // configure reported.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
                .getTable(exec, response, getResponseType());

        // Output order matches the factory's out ports: the table first, then the unchanged config
        // object.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced with one generic message, so the original detail is
        // not shown.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        
        // The spec comes from the same mapper and media type that execute uses, so downstream
        // nodes can be configured before the request runs.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper()
                .getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * The node caches nothing between runs, so there are no internals to save or load.
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings; incomplete settings are caught later by configure.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Replaces the shared settings object in place; execute and configure read it on their
        // next call.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * Nothing is cached, so a reset has nothing to clear.
     */
    @Override
    protected void reset() {
    }

    /**
     * Fixed to PDF: used both as the accept header and as the type handed to the response mapper.
     */
    private String getResponseType() {
        return "application/pdf";
    }
    
}
