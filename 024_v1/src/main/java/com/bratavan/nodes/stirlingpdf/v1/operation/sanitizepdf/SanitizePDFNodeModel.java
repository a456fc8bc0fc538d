/*
 * Sends the configured PDF to the server's sanitize endpoint and turns the PDF reply into the
 * node's output table. execute builds a multipart POST with the input file and each sanitize flag
 * whose switch is on. It sends the request through OkHttp with the config port's interceptors and
 * header logging, and tracks upload progress. The config input port is optional. Without it,
 * ConfigPortObjectSpec.DEFAULT supplies the server URL and only the table is output; with it, the
 * port object is passed through as the second output. configure and execute both read the settings
 * object that loadValidatedSettingsFrom fills.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.sanitizepdf;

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

class SanitizePDFNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(SanitizePDFNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom, read by configure and execute, and written out by
     * saveSettingsTo.
     */
    private final SanitizePDFNodeSettings nodeSettings = new SanitizePDFNodeSettings();

    protected SanitizePDFNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // The cast expects port 0 to carry a ConfigPortObjectSpec whenever an input port exists.
        final var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final var serverUrl = configPortObjectSpec.getUrl();

        String path = "/api/v1/security/sanitize-pdf";
        // HttpUrl.parse returns null for a string it cannot parse, so a malformed server URL fails
        // at the newBuilder call.
        HttpUrl httpUrl = HttpUrl.parse(serverUrl + path);
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();

        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        // The file part is always sent. The flag fields below are optional.
        builder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));

        // A flag whose switch is off is left out of the form entirely rather than sent as false.
        // For example, removeJavaScriptEnabled on with removeJavaScript off sends the field
        // removeJavaScript with the value "false".
        if (nodeSettings.removeJavaScriptEnabled()) {
            builder.addFormDataPart("removeJavaScript", String.valueOf(nodeSettings.removeJavaScript()));
        }

        if (nodeSettings.removeEmbeddedFilesEnabled()) {
            builder.addFormDataPart("removeEmbeddedFiles", String.valueOf(nodeSettings.removeEmbeddedFiles()));
        }

        if (nodeSettings.removeXMPMetadataEnabled()) {
            builder.addFormDataPart("removeXMPMetadata", String.valueOf(nodeSettings.removeXMPMetadata()));
        }

        if (nodeSettings.removeMetadataEnabled()) {
            builder.addFormDataPart("removeMetadata", String.valueOf(nodeSettings.removeMetadata()));
        }

        if (nodeSettings.removeLinksEnabled()) {
            builder.addFormDataPart("removeLinks", String.valueOf(nodeSettings.removeLinks()));
        }

        if (nodeSettings.removeFontsEnabled()) {
            builder.addFormDataPart("removeFonts", String.valueOf(nodeSettings.removeFonts()));
        }

        requestBody = builder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Headers are logged at debug level with the X-API-KEY value redacted. As a network
        // interceptor, the logger sees the headers added by the config port's interceptors.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // Upload takes half of the node's progress. With 2,500,000 of 5,000,000 bytes written, the
        // sub-progress is 0.5, which is 0.25 overall.
        final var uploadProgress = exec.createSubProgress(0.5);
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
            uploadProgress.setProgress((double) bytesWritten / contentLength,
                () -> Utils.humanReadableByteCountSI(bytesWritten) + " / "
                    + Utils.humanReadableByteCountSI(contentLength));
        });
        requestBuilder.method("POST", requestBody);

        // The same media type is used here, by the mapper's table and by the configured spec, so
        // the three always agree.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // This call blocks until the response headers arrive or the call fails with an
        // IOException.
        Response response = call.execute();

        // A reply outside the 2xx range becomes an IOException carrying the code and any body
        // text, for example "Encountered HTTP status 400: " followed by the body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The output layout mirrors the input: one port gives the table only, and a config port
        // adds that port object as the second output.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation error is replaced by a generic message, so the original detail is dropped
        // here.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        // The spec is built from the same mapper and response type that execute uses, so the
        // configured and executed outputs match.
        final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // Nothing to do.
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // Nothing to do.
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is checked here, so incoming settings reach loadValidatedSettingsFrom unchecked.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // Nothing to do.
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // Nothing to do.
    }

    private String getResponseType() {
        return "application/pdf";
    }
}
