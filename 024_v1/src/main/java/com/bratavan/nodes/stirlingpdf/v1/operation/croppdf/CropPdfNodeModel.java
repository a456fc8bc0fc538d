/*
 * Runs the crop operation by posting the configured PDF, plus any enabled crop values, as a
 * multipart form to the server's /api/v1/general/crop endpoint, then turns the PDF reply into an
 * output table. The server URL and the client interceptors come from the config port object on
 * input 0, or from ConfigPortObjectSpec.DEFAULT when the node has no input port. Without an input
 * port the node has a single output; otherwise the config object is passed through as a second
 * output. Settings reach execute through loadValidatedSettingsFrom, and configure derives the
 * output spec from the same mapper and content type that execution uses.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.croppdf;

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

class CropPdfNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CropPdfNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute.
     */
    private final CropPdfNodeSettings nodeSettings = new CropPdfNodeSettings();

    protected CropPdfNodeModel(final PortType[] inPorts, final PortType[] outPorts) {

        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, inObjects is empty, so the built-in default configuration is used.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        var serverUrl = configPortObjectSpec.getUrl();

        var path = "/api/v1/general/crop";
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);

        var bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);

        // The file part is always sent, with its name and body derived from the stored path;
        // configure rejects an empty path first.
        bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()),
            Utils.getRequestBody(nodeSettings.fileInput()));
        // Each crop field is added only when its flag is on, so a disabled value is left out of
        // the form entirely rather than sent empty.
        if (nodeSettings.xEnabled()) {
            bodyBuilder.addFormDataPart("x", String.valueOf(nodeSettings.x()));
        }
        if (nodeSettings.yEnabled()) {
            bodyBuilder.addFormDataPart("y", String.valueOf(nodeSettings.y()));
        }
        if (nodeSettings.widthEnabled()) {
            bodyBuilder.addFormDataPart("width", String.valueOf(nodeSettings.width()));
        }
        if (nodeSettings.heightEnabled()) {
            bodyBuilder.addFormDataPart("height", String.valueOf(nodeSettings.height()));
        }

        requestBody = bodyBuilder.build();

        var clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec are added first. The logging interceptor then writes
        // request and response headers at debug level and masks X-API-KEY, so its value is not
        // written to the log.
        configPortObjectSpec.addInterceptors(clientBuilder);
        var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        // Upload takes half of the node's progress. For example, at 512,000 of 1,024,000 bytes
        // written the sub-progress is 0.5, which shows as 0.25 overall.
        var uploadProgress = exec.createSubProgress(0.5);
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
            uploadProgress.setProgress((double) bytesWritten / contentLength,
                () -> Utils.humanReadableByteCountSI(bytesWritten) + " / "
                    + Utils.humanReadableByteCountSI(contentLength));
        });
        requestBuilder.method("POST", requestBody);
        // The Accept header and the mapper both use getResponseType, so the requested content type
        // and the output table agree.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        // Blocks until the response arrives; the body is read later by either the error branch or
        // the mapper.
        Response response = call.execute();
        // Any status outside 200–299 fails the node with the code and, when present, the server's
        // body text, for example "Encountered HTTP status 400: …".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{ responseTable };
        }
        return new PortObject[]{ responseTable, inObjects[0] };
    }

    /**
     * Any validation failure is replaced by one generic message, so the specific missing field is
     * not named here; the dialog's save path reports the detailed text.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{ responseSpec };
        }
        return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
    }

    /**
     * No internal state is kept between executions, so there is nothing to load, save or reset.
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
     * Nothing is checked before loading; the required values are checked in configure instead.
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

    private String getResponseType() {

        return "application/pdf";
    }
}
