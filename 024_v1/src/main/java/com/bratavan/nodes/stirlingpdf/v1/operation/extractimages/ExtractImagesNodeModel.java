/*
 * Runs the extract-images operation by posting a multipart form to a remote server with OkHttp and
 * turning the HTTP response into a KNIME table. The server URL and extra client interceptors come
 * from the config spec on the optional first input port, or from ConfigPortObjectSpec.DEFAULT when
 * the node has no input. configure validates the settings and derives the output spec from the
 * chosen response mapper. execute then sends the request with upload progress reporting and fails
 * on any non-success status. When an input port exists, its object is passed through as a second
 * output after the response table.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.extractimages;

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
 * Node model of the "ExtractImages" node.
 */
@SuppressWarnings({"java:S1192", "java:S3776", "java:S1200", "java:S107"})
class ExtractImagesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ExtractImagesNodeModel.class);

    private final ExtractImagesNodeSettings nodeSettings = new ExtractImagesNodeSettings();

    /**
     * Constructor for the node model.
     * Setup ExtractImagesNodeModel with specified numbers of ports.
     */
    protected ExtractImagesNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // No input port means the default server configuration; otherwise the first input's spec
        // is assumed to be a ConfigPortObjectSpec, and a different spec type fails the cast.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        var serverUrl = configPortObjectSpec.getUrl();
        var path = "/api/v1/misc/extract-images";
        // HttpUrl.parse returns null when the concatenated string is not a valid http or https
        // URL, in which case newBuilder throws NullPointerException.
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        var url = urlBuilder.build();

        RequestBody body = RequestBody.create(new byte[0], null);
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();

        multipartBuilder.setType(MultipartBody.FORM);

        // The file part is always added; validateSettings in configure rejects an empty path
        // before execute runs.
        multipartBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()),
            Utils.getRequestBody(nodeSettings.fileInput()));

        // Optional fields are added only when their enable flag is set, so a disabled option sends
        // no field at all rather than a default value.
        if (nodeSettings.formatEnabled()) {
            multipartBuilder.addFormDataPart("format", String.valueOf(nodeSettings.format()));
        }
        if (nodeSettings.allowDuplicatesEnabled()) {
            // String.valueOf on a boolean yields "true" or "false" as the form field text.
            multipartBuilder.addFormDataPart("allowDuplicates", String.valueOf(nodeSettings.allowDuplicates()));
        }

        body = multipartBuilder.build();
        var clientBuilder = new OkHttpClient().newBuilder();

        configPortObjectSpec.addInterceptors(clientBuilder);

        var logging = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        logging.redactHeader("X-API-KEY");
        // Logs request and response headers at debug level as a network interceptor, with the
        // X-API-KEY value redacted from the output.
        clientBuilder.addNetworkInterceptor(logging);

        OkHttpClient client = clientBuilder.build();
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // Upload progress fills the first half of the node's progress range; for example, 5 MB of
        // 10 MB written gives sub-progress 0.5, shown as 0.25 overall.
        final var uploadProgress = exec.createSubProgress(0.5);
        // Wraps the multipart body so each write reports the bytes sent; the message supplier
        // formats both byte counts only when the message is requested.
        body = new CountingRequestBody(body, (bytesWritten, contentLength) -> uploadProgress.setProgress(
            (double) bytesWritten / contentLength,
            () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength)));
        requestBuilder.method("POST", body);
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the response headers arrive.
        Response response = call.execute();

        // Any non-2xx status becomes an IOException whose message has the code and, if non-empty,
        // the body text, e.g. "Encountered HTTP status 400: <body>".
        if (!response.isSuccessful()) {
            var msg = "Encountered HTTP status " + response.code();
            var responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                msg += ": " + responseBody;
            }
            throw new IOException(msg);
        }

        BufferedDataTable responseTable =
            nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any specific validation message is replaced by one generic prompt to configure the node.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(this.getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // Not check settings are valid to allow saving user settings even if they are broken. Validate before dialog save and configure.
    }

    // Loads without validation because validateSettings accepts everything; validation happens in
    // configure and in the dialog's save instead.
    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "image/*";
    }

}
