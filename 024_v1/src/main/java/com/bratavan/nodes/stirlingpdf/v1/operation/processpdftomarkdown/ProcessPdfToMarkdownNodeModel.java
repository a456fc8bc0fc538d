/*
 * Posts the configured PDF as a multipart form to the server's /api/v1/convert/pdf/markdown
 * endpoint and turns the reply into a data table. The server URL and extra interceptors come from
 * the config port when the node has an input port, and from ConfigPortObjectSpec.DEFAULT
 * otherwise. configure validates the settings and derives the output spec from the same response
 * mapper and response type that execute later uses. Settings move in and out only through the
 * node's settings object, and with an input port the config object is passed through as a second
 * output.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdftomarkdown;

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

class ProcessPdfToMarkdownNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ProcessPdfToMarkdownNodeModel.class);

    private final ProcessPdfToMarkdownNodeSettings nodeSettings = new ProcessPdfToMarkdownNodeSettings();

    protected ProcessPdfToMarkdownNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // The port count decides where the config comes from: with no ports the built-in default
        // is used, otherwise the first input's spec is cast to ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/v1/convert/pdf/markdown";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();
        RequestBody requestBody = RequestBody.create(new byte[] {}, null);
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);

        // The single form part is named fileInput and carries the file name and content that Utils
        // derives from the stored path.
        bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()),
                Utils.getRequestBody(nodeSettings.fileInput()));

        requestBody = bodyBuilder.build();
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // At HEADERS level every header would be written to the debug log, so the X-API-KEY value
        // is redacted there.
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // The upload gets half of the node's progress, and bytesWritten / contentLength fills this
        // sub-monitor. For example, 5 MB written of a 10 MB body shows 0.5 on the sub-monitor and
        // 0.25 overall.
        ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> uploadProgress
                .setProgress(bytesWritten / (double) contentLength,
                        () -> Utils.humanReadableByteCountSI(bytesWritten) + " / "
                                + Utils.humanReadableByteCountSI(contentLength)));
        requestBuilder.method("POST", requestBody);

        // The accept header and the mapper below both use getResponseType, so the table is built
        // for the type that was requested.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // This call blocks until the response arrives, and a transport failure surfaces as an
        // IOException that fails the node.
        Response response = call.execute();

        // Any non-2xx status fails the node. The body text is appended only when it is non-empty,
        // giving for example "Encountered HTTP status 500: " followed by the body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output order matches configure: the table comes first, then the unchanged config
        // object when an input port exists.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation error is replaced by one generic message asking the user to configure the
        // node.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * The type is fixed as text/plain for this endpoint.
     */
    private String getResponseType() {

        return "text/plain";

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
     * Nothing is checked here; the settings' own validateSettings runs in configure and in the
     * dialog's save instead.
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
}
