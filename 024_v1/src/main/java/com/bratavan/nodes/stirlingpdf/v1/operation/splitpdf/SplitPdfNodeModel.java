/*
 * Runs the split by posting the configured PDF as a multipart form to a server's
 * split-pdf-by-sections endpoint, then turns the zip reply into an output table. The server URL
 * and any extra HTTP interceptors come from a ConfigPortObjectSpec on the first input port, or
 * from ConfigPortObjectSpec.DEFAULT when the node has no input ports. When an input port exists,
 * its object is also passed through unchanged as a second output. configure and execute share one
 * settings instance filled by loadValidatedSettingsFrom, and both use getResponseType so that the
 * declared spec matches the parsed table.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.splitpdf;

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
 * The node model for the <em>Split PDF</em> node.
 * 
 */
class SplitPdfNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SplitPdfNodeModel.class);

    private final SplitPdfNodeSettings nodeSettings = new SplitPdfNodeSettings();

    /**
     * Construct a new node model instance.
     *
     * @param inPorts the input ports
     * @param outPorts the output ports
     */
    protected SplitPdfNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // Zero input ports means the node has no config input; in that case both execute and
        // configure return only the response table.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/v1/general/split-pdf-by-sections";
        // The fixed path is appended to the server URL. HttpUrl.parse returns null for a malformed
        // URL, which makes newBuilder throw a NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // The file part is always included. Each optional field is added only when its enable flag
        // is set, so a disabled parameter is left out of the request rather than sent as 0 or
        // false.
        bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));
        if (nodeSettings.horizontalDivisionsEnabled()) {
            bodyBuilder.addFormDataPart("horizontalDivisions", String.valueOf(nodeSettings.horizontalDivisions()));
        }
        if (nodeSettings.verticalDivisionsEnabled()) {
            bodyBuilder.addFormDataPart("verticalDivisions", String.valueOf(nodeSettings.verticalDivisions()));
        }
        if (nodeSettings.mergeEnabled()) {
            bodyBuilder.addFormDataPart("merge", String.valueOf(nodeSettings.merge()));
        }
        requestBody = bodyBuilder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors supplied by the config spec are registered before the logging interceptor
        // is added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Only headers are logged, at debug level, with the X-API-KEY value redacted, so the PDF
        // body never reaches the log.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // The upload takes half of the overall progress. For example, 2,000,000 of 8,000,000 bytes
        // written gives 0.25 of the sub-progress, which is 0.125 overall, shown with both counts
        // in SI units.
        final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
            uploadProgress.setProgress((double) bytesWritten / contentLength, () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength));
        });
        requestBuilder.method("POST", requestBody);
        // This uses the same fixed zip type that configure passes to the mapper, so the server is
        // asked for the format the output spec promises.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // execute blocks until the response arrives. On a non-2xx status, the body text is
        // appended to the message when it is non-empty, and the IOException fails the node.
        Response response = call.execute();
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if(bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper reads the zip response into a table whose shape matches the spec returned by
        // configure.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }

        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }

        // The input spec is passed through unchanged as the second output spec, mirroring the
        // pass-through in execute.
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // no internals to load
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // no internals to save
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // everything is fine.
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to reset
    }

    /**
     * A fixed media type, shared by the accept header and the mapper calls in both configure and
     * execute.
     */
    private String getResponseType() {
            return "application/zip";
    }

}
