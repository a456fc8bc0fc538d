/*
 * Runs the single-page PDF operation by posting the configured file as a multipart form to a fixed
 * endpoint and turning the response into a data table. The server URL and extra client
 * interceptors come from the spec on input port 0 when the node has one, otherwise from
 * ConfigPortObjectSpec.DEFAULT. configure validates the settings and derives the output spec from
 * the selected response mapper. execute builds the HTTP client and request, reports upload
 * progress, checks the status and lets the same mapper build the table. When an input port exists,
 * both methods append its spec or object unchanged as a second output.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pdftosinglepage;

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

class PdfToSinglePageNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(PdfToSinglePageNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute; the model holds no
     * other state.
     */
    private final PdfToSinglePageNodeSettings nodeSettings = new PdfToSinglePageNodeSettings();


    protected PdfToSinglePageNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port there is no config spec to read, so the built-in default supplies the
        // URL and interceptors; otherwise port 0 must carry a ConfigPortObjectSpec or the cast
        // fails.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // build request
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/v1/general/pdf-to-single-page";

        // The path is appended to the server URL as plain text, so the combination must parse as
        // an http or https URL; HttpUrl.parse returns null otherwise.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);

        final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);

        // The server receives one form part named fileInput, whose filename and content are both
        // derived from the stored file path.
        bodyBuilder.addFormDataPart("fileInput",
                Utils.getFilename(nodeSettings.fileInput()),
                Utils.getRequestBody(nodeSettings.fileInput()));

        requestBody = bodyBuilder.build();

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec are added first. The logging interceptor is registered
        // as a network interceptor so it sees the headers actually sent, and the X-API-KEY value
        // is redacted in the debug log.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // Upload accounts for half of the node's progress. The callback divides bytes written by
        // content length: for example, 512 KB of a 2 MB body gives 0.25 of this sub-progress, or
        // 0.125 overall. The message supplier formats both byte counts for display.
        final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) ->
                uploadProgress.setProgress(((double) bytesWritten) / contentLength,
                        () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength)));
        requestBuilder.method("POST", requestBody);

        // The accept header and the mapper below use the same type from getResponseType, so the
        // requested and parsed formats agree.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();

        // send request and receive response
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the server responds or the call fails with an IOException.
        final Response response = call.execute();

        // Any status outside 200–299 aborts the node with an IOException carrying the status code,
        // followed by the response body text when it is non-empty.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
                .getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            // add optional passthrough
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation failure is replaced by one generic message, so the specific missing field
        // is not reported at this point.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper and response type that execute uses, and the port
        // layout below mirrors execute, so configured and executed outputs line up.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper()
                .getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            // add optional passthrough
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * Nothing beyond the settings is persisted, so both internals hooks are empty.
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
     * Incoming settings are accepted as they are; empty values surface later, when configure calls
     * validateSettings on the loaded copy.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // no validation here
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * Single source for the media type sent as accept and handed to the mapper in both configure
     * and execute.
     */
    private String getResponseType() {
        return "application/pdf";
    }
}
