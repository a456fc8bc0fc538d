/*
 * Sends the configured PDF file to the server's split-pdf-by-chapters endpoint as a multipart POST
 * and turns the reply into a data table. The server URL and extra interceptors come from a
 * ConfigPortObjectSpec, read from input port 0 or taken from ConfigPortObjectSpec.DEFAULT when the
 * node has no input port. configure and execute produce the same output shape: the response table,
 * followed by the unchanged config port when an input port exists. All options live in one
 * SplitPdf1NodeSettings instance that loadValidatedSettingsFrom fills and saveSettingsTo writes
 * out.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.splitpdf1;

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

class SplitPdf1NodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SplitPdf1NodeModel.class);

    private final SplitPdf1NodeSettings nodeSettings = new SplitPdf1NodeSettings();

    protected SplitPdf1NodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default configuration is used; otherwise port 0 is cast to
        // ConfigPortObjectSpec, and the cast throws if it carries anything else.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/v1/general/split-pdf-by-chapters";
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // The file part is added on every call; the other three parts are added only when their
        // Enabled flag is set, and their values go as text, e.g. bookmarkLevel 2 becomes the form
        // value "2".
        bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()),
                Utils.getRequestBody(nodeSettings.fileInput()));
        if (nodeSettings.includeMetadataEnabled()) {
            bodyBuilder.addFormDataPart("includeMetadata", String.valueOf(nodeSettings.includeMetadata()));
        }
        if (nodeSettings.allowDuplicatesEnabled()) {
            bodyBuilder.addFormDataPart("allowDuplicates", String.valueOf(nodeSettings.allowDuplicates()));
        }
        if (nodeSettings.bookmarkLevelEnabled()) {
            bodyBuilder.addFormDataPart("bookmarkLevel", String.valueOf(nodeSettings.bookmarkLevel()));
        }
        requestBody = bodyBuilder.build();

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                logMessage -> LOGGER.debug(logMessage));
        // HEADERS level logs request and response lines and headers but no bodies, and the
        // X-API-KEY header value is masked in the debug output.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // Upload fills the first half of the node's progress: the counting body reports bytes
        // written against content length, e.g. 250,000 of 1,000,000 bytes gives 0.25 of this
        // sub-progress, 0.125 overall, with a readable byte-count message.
        final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5d);
        requestBody = new CountingRequestBody(requestBody,
            (bytesWritten, contentLength) -> {
                uploadProgress.setProgress(
                        (double) bytesWritten / (double) contentLength,
                        () -> Utils.humanReadableByteCountSI(bytesWritten)
                                + " / " + Utils.humanReadableByteCountSI(contentLength));
            });
        requestBuilder.method("POST", requestBody);

        // The accept value is the same one handed to the mapper, so the table built here matches
        // the spec that configure announced.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any non-2xx status becomes an IOException with the status code and, when non-empty, the
        // body text, e.g. "Encountered HTTP status 400: <body>".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(
                exec,
                response,
                getResponseType());
        // The config port object is passed through unchanged as the second output, matching the
        // spec list returned by configure.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message, so the original text naming
        // the missing field is dropped here.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Provide a more user-friendly message
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * The node keeps no state between executions, so loading, saving internals and reset have
     * nothing to do.
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Incoming settings are not checked at this stage; the required-field check happens in
     * configure.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * One constant accept type shared by execute and configure, so the output spec and the actual
     * table are derived from the same type.
     */
    private String getResponseType() {
        return "*/*";
    }
}
