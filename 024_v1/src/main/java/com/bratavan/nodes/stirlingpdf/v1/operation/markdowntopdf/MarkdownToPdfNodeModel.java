/*
 * Runs the Markdown-to-PDF conversion by posting the configured file to a server and turning the
 * HTTP response into a table. Settings arrive through loadValidatedSettingsFrom into a private
 * MarkdownToPdfNodeSettings. configure validates them and derives the output spec. execute uses
 * the same settings to build a multipart POST, send it synchronously and hand the response to the
 * selected ResponseMapper. The node works with or without an input port. When there is one, its
 * config spec supplies the server URL and client interceptors, and the port object is passed
 * through as a second output.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.markdowntopdf;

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

class MarkdownToPdfNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(MarkdownToPdfNodeModel.class);

    private final MarkdownToPdfNodeSettings nodeSettings = new MarkdownToPdfNodeSettings();

    protected MarkdownToPdfNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the built-in default config is used. Otherwise the first input's spec
        // must be a ConfigPortObjectSpec, or the cast fails.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/v1/convert/markdown/pdf";
        // The fixed endpoint path is appended to the configured base URL by plain string
        // concatenation before parsing.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[]{}, null);
        final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // The file is sent as the multipart form part named fileInput, with its file name derived
        // from the stored path.
        bodyBuilder.addFormDataPart(
                "fileInput",
                Utils.getFilename(nodeSettings.fileInput()),
                Utils.getRequestBody(nodeSettings.fileInput())
        );
        requestBody = bodyBuilder.build();

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec are added first. The logger is then added as a network
        // interceptor that writes request and response headers to LOGGER at debug level, with the
        // X-API-KEY value redacted.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // Upload progress gets half of the node's progress bar. For example, with 5 MB of 10 MB
        // written, the sub-monitor reports 0.5, which is 0.25 overall, labelled with both byte
        // counts.
        final ExecutionMonitor uploadExec = exec.createSubProgress(0.5);
        requestBody = new CountingRequestBody(
                requestBody,
                (bytesWritten, contentLength) -> uploadExec.setProgress(
                        (double) bytesWritten / contentLength,
                        () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength)
                )
        );

        requestBuilder.method("POST", requestBody);
        // The same media type is passed to the mapper here and in configure, so the produced table
        // matches the announced spec.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the response arrives. isSuccessful accepts only 2xx status codes.
        final Response response = call.execute();
        if (!response.isSuccessful()) {
            // A failed call becomes an IOException carrying the status and any body text. For
            // example, a 400 with body "bad file" gives "Encountered HTTP status 400: bad file".
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The number of outputs follows the number of inputs: the table alone, or the table plus
        // the unchanged config port object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }
        return new PortObject[]{responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any specific validation message is replaced by one generic prompt to configure the node.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        // The second output spec is the incoming config spec, so downstream nodes can reuse the
        // same server configuration.
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * A fixed media type is used both for the accept header and for the mapper's table and spec.
     */
    private String getResponseType() {
        return "application/pdf";
    }
}
