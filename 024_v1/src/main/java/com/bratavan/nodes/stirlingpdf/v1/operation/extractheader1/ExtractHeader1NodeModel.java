/*
 * Sends the header-extraction request to a PDF server and turns the reply into a KNIME table.
 * execute takes the server address and client interceptors from the optional config input port, or
 * from a default when the node has no input port. It then posts the configured file as multipart
 * form data. Upload progress fills the first half of the progress bar, and a non-success status
 * becomes an IOException. The selected response mapper builds the output table from the PDF body.
 * configure and execute produce matching port layouts: the result alone, or the result followed by
 * the passed-through config port.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.extractheader1;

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
 * <code>NodeModel</code> for the "Stirling PDF" Node.
 * Extract headers from PDFs and apply to filename
 *
 */
class ExtractHeader1NodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ExtractHeader1NodeModel.class);

    private final ExtractHeader1NodeSettings nodeSettings;

    protected ExtractHeader1NodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        this.nodeSettings = new ExtractHeader1NodeSettings();
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

        // With no input ports the default config is used; otherwise the first input must carry a
        // ConfigPortObjectSpec, and the cast fails for any other spec type.
        final var configPortObjectSpec = (getNrInPorts() == 0)
                ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();

        final String serverUrl = configPortObjectSpec.getUrl();

        final String path = "/api/v1/misc/auto-rename";

        // HttpUrl.parse returns null for a string that is not a valid http or https URL, so a
        // malformed server address surfaces here as a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[] {}, null);

        final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        bodyBuilder.addFormDataPart( "fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));
        // The fallback part is added only when its enable flag is set, and the boolean is then
        // sent as the text true or false.
        if (nodeSettings.useFirstTextAsFallbackEnabled()) {
            bodyBuilder.addFormDataPart( "useFirstTextAsFallback", String.valueOf(nodeSettings.useFirstTextAsFallback()));
        }
        requestBody = bodyBuilder.build();

        final var clientBuilder = new OkHttpClient().newBuilder();

        // Interceptors from the config port are added as application interceptors. The logging
        // interceptor is registered as a network interceptor, so it sees the headers they add,
        // with the value of X-API-KEY hidden in the log.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final var logging = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        logging.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(logging);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        // Upload counts for half of the node's progress. For example, 2 MB written of 4 MB sets
        // this sub-progress to 0.5, which is 0.25 of the whole bar.
        final var uploadProgress = exec.createSubProgress(0.5);
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) ->
                uploadProgress.setProgress(
                        (double) bytesWritten / contentLength,
                        () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength)
                )
        );

        requestBuilder.method("POST", requestBody);

        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();

        final var call = client.newCall(request);

        exec.setProgress("Receiving response");

        // Blocks until the response headers arrive; the body is read afterwards, either by the
        // error branch or by the mapper.
        final Response response = call.execute();

        // For a failing status the error body, if present, is appended, giving a message such as
        // "Encountered HTTP status 500: " followed by the server's text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final var body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The config port object is passed through unchanged as a second output, so downstream
        // nodes can reuse the same server settings.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation error is replaced by one generic message, so configure does not report
        // which field is missing.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * No state is kept between runs, so loading and saving internals have nothing to do.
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
     * Accepts any settings without checking; required values are checked only later, when
     * configure calls validateSettings on the loaded copy.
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
     * Used as the accept header and passed to the mapper for both the spec and the table, so
     * configure and execute agree on the response type.
     */
    private String getResponseType() {
        return "application/pdf";
    }

}
