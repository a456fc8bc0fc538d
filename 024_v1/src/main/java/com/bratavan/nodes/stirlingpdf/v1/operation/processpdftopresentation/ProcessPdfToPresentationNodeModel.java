/*
 * Runs one PDF-to-presentation conversion as a multipart POST to a server, then turns the reply
 * into a table. The server URL and extra interceptors come from a config port on input 0, or from
 * a default when the node has no input port. configure and execute read the same settings object,
 * which KNIME fills through loadValidatedSettingsFrom. When an input port exists, its config
 * object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdftopresentation;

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

class ProcessPdfToPresentationNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(ProcessPdfToPresentationNodeModel.class);

    private final ProcessPdfToPresentationNodeSettings nodeSettings = new ProcessPdfToPresentationNodeSettings();

    protected ProcessPdfToPresentationNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default config is used; otherwise input 0 must carry a
        // ConfigPortObjectSpec, or the cast fails.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/v1/convert/pdf/presentation";
        // The path is appended directly to the server URL. HttpUrl.parse returns null for text
        // that is not an http or https URL, so newBuilder would then throw.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()),
                Utils.getRequestBody(nodeSettings.fileInput()));
        // The format field is sent only when enabled; otherwise the form carries just the file
        // part.
        if (nodeSettings.outputFormatEnabled()) {
            bodyBuilder.addFormDataPart("outputFormat", String.valueOf(nodeSettings.outputFormat()));
        }
        requestBody = bodyBuilder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Headers are logged at debug level with the X-API-KEY value redacted, so a key set by the
        // config interceptors does not appear in the log.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // Upload progress gets half of the node's progress range.
        ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
        // Each write reports its fraction of the body. For example, 1,000,000 of 2,000,000 bytes
        // gives 0.5 of the sub-range, which is 0.25 overall.
        requestBody = new CountingRequestBody(requestBody,
                (bytesWritten, contentLength) -> uploadProgress.setProgress(((double) bytesWritten) / contentLength,
                        () -> Utils.humanReadableByteCountSI(bytesWritten) + " / "
                                + Utils.humanReadableByteCountSI(contentLength)));

        requestBuilder.method("POST", requestBody);
        // The Accept value matches the type later given to the response mapper.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the server answers.
        Response response = call.execute();

        // Any non-2xx status becomes an IOException, for example "Encountered HTTP status 400: "
        // followed by the body text when there is any.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // The specific validation message is replaced by one generic prompt to configure the node.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec comes from the same mapper and type that execute uses, so the declared
        // and actual tables agree.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    /**
     * The model keeps no internal state between runs, so nothing is loaded here or saved below.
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
     * Any settings are accepted here; required values are checked in configure and in the dialog.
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

    /**
     * A single fixed type serves as both the Accept header and the mapper's content type.
     */
    private String getResponseType() {
        return "application/octet-stream";
    }
}
