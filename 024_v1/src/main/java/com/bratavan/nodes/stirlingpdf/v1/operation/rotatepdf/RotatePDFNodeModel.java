/*
 * Runs the rotate-PDF operation by sending the configured file to a remote HTTP endpoint and
 * turning the reply into a data table. Settings arrive through loadValidatedSettingsFrom into one
 * RotatePDFNodeSettings instance, which both configure and execute read. configure checks the
 * settings and derives the output specs from the selected response mapper. execute builds a
 * multipart POST to /api/v1/general/rotate-pdf on the server URL taken from an optional config
 * input port, reports upload progress and maps a successful response to a table. When the config
 * port exists, its object or spec is passed through as a second output.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.rotatepdf;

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

class RotatePDFNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(RotatePDFNodeModel.class);

    private final RotatePDFNodeSettings nodeSettings = new RotatePDFNodeSettings();

    protected RotatePDFNodeModel(PortType[] inPorts, PortType[]
            outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec)
            throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port, the default configuration supplies the server URL; otherwise the
        // spec of the first input is expected to be a ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        final String path = "/api/v1/general/rotate-pdf";
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // The file part takes its file name and content from Utils, both derived from the stored
        // file path.
        bodyBuilder.addFormDataPart(
                "fileInput",
                Utils.getFilename(nodeSettings.fileInput()),
                Utils.getRequestBody(nodeSettings.fileInput())
        );
        // The angle field is sent only when it is enabled; otherwise the request carries just the
        // file.
        if (nodeSettings.angleEnabled()) {
            bodyBuilder.addFormDataPart("angle", String.valueOf(nodeSettings.angle()));
        }
        requestBody = bodyBuilder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration are added first. The logging interceptor is then
        // added as a network interceptor, logging request and response headers at debug level with
        // the X-API-KEY value redacted.
        configPortObjectSpec.addInterceptors(clientBuilder);
        var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        // Upload progress fills half of this node's progress range. For example, with 2,500,000 of
        // 10,000,000 bytes written the sub-progress is 0.25, which is 0.125 overall. The
        // byte-count message is built only when the supplier is asked for it.
        final var uploadProgress = exec.createSubProgress(0.5);
        requestBody = new CountingRequestBody(
                requestBody,
                (bytesWritten, contentLength) -> {
                    uploadProgress.setProgress(
                            (double) bytesWritten / contentLength,
                            () -> Utils.humanReadableByteCountSI(bytesWritten)
                                    + " / "
                                    + Utils.humanReadableByteCountSI(contentLength)
                    );
                }
        );

        requestBuilder.method("POST", requestBody);
        // The accept header and the mapper both use getResponseType, so the table is built for the
        // content type that was requested.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();

        Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        // Blocks until the server's response headers arrive; cancellation is not checked during
        // the call.
        Response response = call.execute();

        // A non-2xx status ends execution with an IOException holding the status code and any
        // response body text, for example "Encountered HTTP status 400: " followed by the body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty())
                message += ": " + bodyString;
            throw new IOException(message);
        }

        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The outputs mirror the inputs: when a config port is present, the same config object is
        // returned as the second output.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }

    }

    /**
     * Any validation failure is replaced by one generic message, so the specific missing field is
     * not named at this point. The first output spec comes from the selected mapper for a PDF
     * response, and with an input port its spec becomes the second output.
     */
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch(InvalidSettingsException e){
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {}

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {}

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {}

    /**
     * Replaces the held settings; keys that are absent fall back to their defaults.
     */
    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws
            InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {}

    /**
     * A fixed MIME type used both for the accept header and for telling the mapper how to read the
     * response.
     */
    private String getResponseType() {
        return "application/pdf";
    }

}
