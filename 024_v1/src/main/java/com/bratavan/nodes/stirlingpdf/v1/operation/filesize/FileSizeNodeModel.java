/*
 * Runs the file-size filter by posting the selected file to a PDF processing server and turning
 * the reply into a table. execute reads the server address from the optional config input port, or
 * from a default when there is no port. It builds a multipart form from FileSizeNodeSettings and
 * sends it through an OkHttp client that carries the config's interceptors plus header logging.
 * The plain-text response is then mapped by the chosen ResponseMapper. configure checks the
 * settings and predicts the same output layout, and when a config port exists its object or spec
 * is passed through as a second output.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.filesize;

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

class FileSizeNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(FileSizeNodeModel.class);

    private final FileSizeNodeSettings nodeSettings = new FileSizeNodeSettings();

    protected FileSizeNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // determine PDF processor server URL and HTTP client
        final ConfigPortObjectSpec configPortObjectSpec;

        // With no input ports the node uses the default server; otherwise port 0 must carry a
        // ConfigPortObjectSpec, or the cast fails.
        configPortObjectSpec = getNrInPorts() == 0 //
                ? ConfigPortObjectSpec.DEFAULT //
                : (ConfigPortObjectSpec) inObjects[0].getSpec();

        final String serverUrl = configPortObjectSpec.getUrl();

        // build URL depending on the endpoint
        final String path = "/api/v1/filter/filter-file-size";
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        // build multipart body
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);

        // The file part is always sent, named after the file, with its body built from the stored
        // path.
        bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()),
                Utils.getRequestBody(nodeSettings.fileInput()));

        // The comparator field is added only when enabled; otherwise the form has no comparator
        // field at all.
        if (nodeSettings.comparatorEnabled())
            bodyBuilder.addFormDataPart("comparator", String.valueOf(nodeSettings.comparator()));

        // fileSize is sent as the raw text from the settings; no numeric check happens on this
        // side.
        bodyBuilder.addFormDataPart("fileSize", String.valueOf(nodeSettings.fileSize()));


        requestBody = bodyBuilder.build();

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // install the configured interceptors
        configPortObjectSpec.addInterceptors(clientBuilder);

        // add interceptor for logging requests
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
        // The HEADERS level logs request and response headers but not bodies, so uploaded file
        // contents stay out of the debug log, and the API key header value is masked.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        // As a network interceptor, it logs the request as it goes on the wire.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        // Compose the request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // Send the request
        exec.setProgress("Sending request");

        // Upload progress fills the first half of the node's progress. For example, 2,500,000 of
        // 5,000,000 bytes written gives 0.5 of the sub-progress, which is 0.25 overall.
        final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
        requestBody = new CountingRequestBody(requestBody,
                (bytesWritten, contentLength) -> uploadProgress.setProgress((double) bytesWritten / contentLength, //
                        () -> Utils.humanReadableByteCountSI(bytesWritten) + " / "
                                + Utils.humanReadableByteCountSI(contentLength)));
        requestBuilder.method("POST", requestBody);
        // The accept header, the mapper's table and its spec all use getResponseType, so they stay
        // in agreement.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Runs synchronously on the node's execution thread and blocks until the server responds.
        final Response response = call.execute();

        // Read the response
        if (!response.isSuccessful()) {
            // A failed status becomes an IOException that carries the code and, when the body is
            // not empty, the body text, e.g. "Encountered HTTP status 400: bad input".
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty())
                message += ": " + bodyString;
            throw new IOException(message);
        }

        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // With a config input, the second output is that same input object, returned unchanged.
        if (getNrInPorts() == 0)
            return new PortObject[] { responseTable };
        else
            return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any specific validation message is replaced by one generic prompt, so the missing field
        // is not named here.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper and response type that execute uses, so configure
        // and execute agree on the table layout.
        final DataTableSpec responseSpec = (nodeSettings.getResponseMapper().getSpec(getResponseType()));
        if (getNrInPorts() == 0)
            return new PortObjectSpec[] { responseSpec };
        else
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    /**
     * No state beyond the settings is kept, so there is nothing to load or save here.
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
     * Incoming settings are accepted unchecked; required values are enforced later in configure.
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
     * Plain text is the only response type this node requests.
     */
    private String getResponseType() {
        return "text/plain";
    }

}
