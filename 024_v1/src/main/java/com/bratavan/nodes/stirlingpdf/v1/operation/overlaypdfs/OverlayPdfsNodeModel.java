/*
 * Runs the PDF overlay operation by sending a multipart POST to the server's
 * /api/v1/general/overlay-pdfs path and turning the PDF reply into a table. The server URL and any
 * client interceptors come from the config port spec on input 0, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no inputs. configure and execute share the
 * nodeSettings loaded by loadValidatedSettingsFrom and the same response type, so the spec from
 * configure matches the table that execute builds. When an input port exists, its object or spec
 * is also passed through as the second output.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.overlaypdfs;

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

class OverlayPdfsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(OverlayPdfsNodeModel.class);

    private final OverlayPdfsNodeSettings nodeSettings = new OverlayPdfsNodeSettings();

    protected OverlayPdfsNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // No input ports means the node runs on its own, so it falls back to the default
        // connection settings.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        final String path = "/api/v1/general/overlay-pdfs";

        // serverUrl plus path must form a valid http or https URL; otherwise HttpUrl.parse returns
        // null and newBuilder throws NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url =  urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[] {}, null);

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);

        bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));

        // Each value becomes its own text part under the same name, so two values yield two
        // overlayFiles parts in list order; when the flag is off, nothing is added.
        if (nodeSettings.overlayFilesEnabled()) {
            Arrays.stream(nodeSettings.overlayFiles())
            .forEach(value -> bodyBuilder.addFormDataPart("overlayFiles", String.valueOf(value)));
        }

        // Always sent; String.valueOf turns a null mode into the text "null".
        bodyBuilder.addFormDataPart("overlayMode", String.valueOf(nodeSettings.overlayMode()));

        if (nodeSettings.countsEnabled()) {
            Arrays.stream(nodeSettings.counts())
            .forEach(value -> bodyBuilder.addFormDataPart("counts", String.valueOf(value)));
        }

        if (nodeSettings.overlayPositionEnabled()) {
            bodyBuilder.addFormDataPart("overlayPosition", String.valueOf(nodeSettings.overlayPosition()));
        }

        requestBody = bodyBuilder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // The config spec adds its interceptors to the builder first. Logging is then attached as
        // a network interceptor, so it sees the headers as they are actually sent.
        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // Logs request and response headers, without bodies, at debug level, with the X-API-KEY
        // value masked so the key does not appear in the log.
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // Upload progress fills the first half of the node's progress; for example, 5 MB written
        // of 10 MB shows 0.5 of the sub-progress, which is 0.25 overall.
        ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);

        requestBody = new CountingRequestBody(requestBody,
                (bytesWritten, contentLength) -> uploadProgress.setProgress((double) bytesWritten / (double) contentLength, () -> {
                    return Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength);
                }));
        requestBuilder.method("POST", requestBody);

        // Uses the same media type as configure and the mapper, so the server is asked for the
        // format that the output spec expects.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the response headers arrive; the body is read later, either by the mapper
        // or by the error branch.
        Response response = call.execute();

        // Any non-2xx status fails the node. For example, a 500 with body "bad input" gives
        // "Encountered HTTP status 500: bad input", and an empty body leaves only the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();

            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }

            throw new IOException(message);
        }

        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The number of outputs follows the number of inputs: when an input is present, the config
        // object is forwarded unchanged as the second output.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        }

        return new PortObject[] {responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message that asks the user to
        // configure the node.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        }

        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }

    // unused

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * No state is kept between runs, so nothing is written to the node directory.
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Checks nothing, so loadValidatedSettingsFrom accepts any stored settings; completeness is
     * enforced later, in configure and in the dialog's save.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * There is no per-run state to clear.
     */
    @Override
    protected void reset() {
    }

    /**
     * Fixed for this operation and shared by configure and execute.
     */
    private String getResponseType() {
        return "application/pdf";
    }

}
