/*
 * Runs the Get Form Fields node by uploading the configured file as a multipart POST to the
 * server's form-fields analysis endpoint and turning the JSON reply into a table. The server URL
 * and client interceptors come from the config-port spec, or from ConfigPortObjectSpec.DEFAULT
 * when the node has no input ports. Settings live in a private GetFormFieldsNodeSettings that the
 * framework fills through loadValidatedSettingsFrom. configure validates them and derives the
 * output spec from the selected response mapper. The outputs are the response table plus, when an
 * input exists, the unchanged input config object.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getformfields;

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

class GetFormFieldsNodeModel extends NodeModel {

    // Constants
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetFormFieldsNodeModel.class);

    // Member Variables
    private final GetFormFieldsNodeSettings nodeSettings = new GetFormFieldsNodeSettings();

    // Constructors
    protected GetFormFieldsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    // Processing
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // When there is no input port (connection to the ConfigPort), then use
        // the defaults.
        final var configPortObjectSpec = this.getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/v1/analysis/form-fields";
        // The endpoint path is joined to the server URL as plain text, so a URL with a trailing
        // slash gives a double slash. HttpUrl.parse returns null for a malformed URL, and
        // newBuilder then throws NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final var url = urlBuilder.build();

        // create a dummy request body, required for POST
        RequestBody requestBody = RequestBody.create(new byte[] {}, null);

        final var multipartBodyBuilder = new MultipartBody.Builder();
        multipartBodyBuilder.setType(MultipartBody.FORM);

        // The part is named fileInput and carries the file's name and contents, both derived by
        // Utils from the stored path.
        multipartBodyBuilder.addFormDataPart(
            "fileInput",
            Utils.getFilename(nodeSettings.fileInput()),
            Utils.getRequestBody(nodeSettings.fileInput())
        );

        requestBody = multipartBodyBuilder.build();
        final var clientBuilder = new OkHttpClient().newBuilder();

        // Config-port interceptors are added as application interceptors. The logging one is added
        // as a network interceptor, so it logs the headers actually sent on the wire.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var logging = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // X-API-KEY values are masked in the debug log, because the HEADERS level would otherwise
        // print them.
        logging.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(logging);
        final var client = clientBuilder.build();

        final var builder = new Request.Builder();
        builder.url(url);

        exec.setProgress("Sending request");
        // Upload progress fills half of the node's progress bar. The fraction is bytes written
        // over content length: 512 kB of 2 MB shows 0.25 of that half.
        final var uploadProgress = exec.createSubProgress(0.5);
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
            uploadProgress.setProgress(
                (double) bytesWritten / contentLength,
                () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " +
                    Utils.humanReadableByteCountSI(contentLength)
            );
        });
        builder.method("POST", requestBody);
        // This asks the server for JSON, the same type the mapper later receives to build the
        // table.
        builder.header("accept", getResponseType());

        final var request = builder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // The call blocks on this thread until the server responds.
        final Response response = call.execute();
        // Any non-2xx status becomes an IOException carrying the code and, when present, the body
        // text, which fails the node.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen by resultFormat turns the response into the output table.
        final BufferedDataTable responseTable =
            nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());
        // Without an input port there is no config port to pass through
        if (this.getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        }

        return new PortObject[] {responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // The original message is replaced by a single generic prompt, whichever of the two
            // fields is missing.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec depends only on the chosen mapper and the fixed JSON type, so it is known
        // before execution.
        final DataTableSpec responseSpec =
            nodeSettings.getResponseMapper().getSpec(this.getResponseType());
        // Without an input port there is no config port to pass through
        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        }

        // The incoming config spec passes through unchanged as the second output spec.
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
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

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {

    }

    /**
     * validateSettings checks nothing, so stored values load unchecked here and are first
     * validated in configure.
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {

    }

    // Internals
    private String getResponseType() {
        // A fixed value, so the accept header and the response mapping always use the same type.
        return "application/json";
    }

}
