/*
 * Runs the conversion by posting the configured file as a multipart form to the Stirling-PDF
 * endpoint /api/v1/convert/pdf/pdfa and turning the response into a KNIME table. The server URL
 * and extra interceptors come from a ConfigPortObjectSpec on the first input port, or from its
 * DEFAULT when the node has no inputs. configure validates the settings and predicts the output
 * spec with the same mapper and response type that execute uses. When an input port exists, its
 * object or spec is passed through as a second output. Settings live in one PdfToPdfANodeSettings
 * object, which loadValidatedSettingsFrom fills and saveSettingsTo writes.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pdftopdfa;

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

class PdfToPdfANodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(PdfToPdfANodeModel.class);

    private final PdfToPdfANodeSettings nodeSettings = new PdfToPdfANodeSettings();

    protected PdfToPdfANodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        // Resolve port settings //

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the built-in default connection config is used; otherwise port 0's
        // spec is cast, so that port must carry a ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // Build request to Stirling-PDF //

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/v1/convert/pdf/pdfa";
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();
        RequestBody requestBody = RequestBody.create(new byte[] {}, null);

        // Build multipart body for the request parameters
        final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // The file part is always sent; its file name and content come from the stored path
        // through the Utils helpers.
        bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(this.nodeSettings.fileInput()),
                Utils.getRequestBody(this.nodeSettings.fileInput()));
        // The outputFormat field is sent only when the user ticked it in the dialog; otherwise it
        // is left out of the form entirely.
        if (this.nodeSettings.outputFormatEnabled()) {
            bodyBuilder.addFormDataPart("outputFormat", String.valueOf(this.nodeSettings.outputFormat()));
        }
        requestBody = bodyBuilder.build();

        // Execute request to Stirling-PDF //

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config port are registered before the logging interceptor is
        // added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs request and response headers at debug level with the X-API-KEY value redacted. It
        // is a network interceptor, so it sees the headers as they are actually sent.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // The upload fills the first half of the node's progress bar. Each write report sets the
        // sub-progress to bytesWritten / contentLength, so 5 of 10 MB gives 0.5 of the
        // sub-progress, which is 0.25 overall, and the message shows both sizes in readable form.
        final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
        requestBody = new CountingRequestBody(requestBody,
                (bytesWritten, contentLength) -> uploadProgress.setProgress((double) bytesWritten / contentLength,
                        () -> Utils.humanReadableByteCountSI(bytesWritten) + " / "
                                + Utils.humanReadableByteCountSI(contentLength)));
        requestBuilder.method("POST", requestBody);
        // The Accept header and the response mapper both use getResponseType, so the requested and
        // the interpreted content types agree.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // This blocking call runs on the node's execution thread until the response headers
        // arrive.
        final Response response = call.execute();

        // Any non-2xx status fails the node with an IOException giving the status code and, when
        // the body is non-empty, the server's text, e.g. "Encountered HTTP status 500: <body>".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                // Propagate errors from Stirling-PDF
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Create response table //

        final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response,
                getResponseType());
        // This uses the same port layout as configure: the table alone, or the table plus the
        // passed-through config port.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Validate settings //

        try {
            // Any validation failure is replaced with a generic message that prompts the user to
            // configure the node.
            this.nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    /**
     * Nothing is kept between executions, so there are no internals to load or save.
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
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings; keys that are missing fall back to defaults in loadSettingsFrom.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * The fixed content type used for both the Accept header and the mapping of the result.
     */
    private String getResponseType() {
        return "application/pdf";
    }
}
