/*
 * Runs the Repair PDF operation by POSTing the configured file as multipart form data to the
 * /api/v1/misc/repair endpoint of a server. The server URL and any client interceptors come from a
 * ConfigPortObjectSpec, either from the first input port or a default when the node has no inputs.
 * Upload progress is reported through a counting wrapper around the request body. A successful
 * response becomes a table through the selected ResponseMapper, and configure asks that same
 * mapper for the output spec before execution.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.repairpdf;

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

class RepairPdfNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(RepairPdfNodeModel.class);

    /**
     * The single settings instance that configure validates and execute reads; it is filled by
     * loadValidatedSettingsFrom.
     */
    private final RepairPdfNodeSettings nodeSettings = new RepairPdfNodeSettings();

    protected RepairPdfNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // With no input port the default config is used; otherwise the first input's spec supplies
        // both the URL and the interceptors.
        ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : ((ConfigPortObjectSpec)inObjects[0].getSpec());
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/v1/misc/repair";

        // OkHttp's HttpUrl.parse returns null for a malformed URL, so newBuilder would then throw
        // NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path)
                .newBuilder();

        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[]{}, null);

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);

        // The only form part is named "fileInput", and its filename and content are both derived
        // from the configured path by Utils.
        bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));

        requestBody = bodyBuilder.build();

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec are added before the logging interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Headers are logged at debug level, and the X-API-KEY header value is redacted from that
        // log.
        final var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // Upload progress takes up half of the node's progress range.
        ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
        // The callback turns bytes written into a fraction of the sub-progress: 512000 of 1024000
        // bytes gives 0.5 there, or 0.25 overall; the byte-count text is built lazily by the
        // supplier.
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
            uploadProgress.setProgress((double)bytesWritten / (double)contentLength, () -> {
                return Utils.humanReadableByteCountSI(bytesWritten) + " / " +
                        Utils.humanReadableByteCountSI(contentLength);
            });

        });
        requestBuilder.method("POST", requestBody);

        // The accept header and the mapper both get the same media type from getResponseType.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // A blocking call, so the node thread waits until the whole exchange finishes.
        final Response response = call.execute();
        // Any non-2xx status becomes an IOException; a 500 with body "x" gives "Encountered HTTP
        // status 500: x", and an empty body gives only the code.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (!(bodyString == null || bodyString.isEmpty())) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
                .getTable(exec, response, getResponseType());

        // With an input port, the input config object is passed on unchanged as a second output
        // after the table.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        // Any specific validation message is replaced by a generic one, so a missing file and a
        // missing format give the same warning.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec comes from the mapper and the response type alone, so it is known before
        // any request is made.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper()
                .getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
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
     * Left empty; incoming settings are not checked here, and the checks run later in configure.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * Fixed media type used as the accept header and passed to the mapper for both the spec and
     * the table.
     */
    private String getResponseType() {
        return "application/pdf";
    }
}
