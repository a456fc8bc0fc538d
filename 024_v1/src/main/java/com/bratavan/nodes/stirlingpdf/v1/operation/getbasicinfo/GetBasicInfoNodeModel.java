/*
 * Sends a basic-info request to the remote server. The server URL and client interceptors come
 * from the incoming configuration spec, the chosen file is uploaded as a multipart form to the
 * analysis endpoint, and the selected response mapper turns the JSON reply into a table. configure
 * and execute read the same settings object and the same fixed response type, so the table spec
 * announced before execution matches the table produced. The configuration input is passed on
 * unchanged as a second output so further nodes can be chained.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getbasicinfo;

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
 * Node model of the "GetBasicInfo" node.
 *
 */
class GetBasicInfoNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetBasicInfoNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by both configure and execute.
     */
    private final GetBasicInfoNodeSettings nodeSettings = new GetBasicInfoNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected GetBasicInfoNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the built-in default spec supplies the URL and interceptors;
        // otherwise the spec of the connected configuration object does.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/v1/analysis/basic-info";
        // HttpUrl.parse returns null when the joined string is not a valid HTTP or HTTPS URL, in
        // which case newBuilder throws NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();
        RequestBody requestBody = RequestBody.create(new byte[]{}, null);

        final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // The file is sent under the form field name fileInput, with its file name and content
        // derived by Utils from the stored path.
        bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()),
                Utils.getRequestBody(nodeSettings.fileInput()));

        requestBody = bodyBuilder.build();
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // The logging interceptor is added as a network interceptor, so it logs headers as finally
        // sent, including any added by the interceptors from the configuration spec.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // Headers are logged at debug level with the X-API-KEY value masked, so the key does not
        // appear in the log.
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        // Upload progress fills the first half of the node's progress. For example, 500,000 of
        // 2,000,000 bytes written gives 0.25 of the sub-progress, which is 0.125 overall.
        final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
            final double progress = (double) bytesWritten / contentLength;
            uploadProgress.setProgress(progress, () -> Utils.humanReadableByteCountSI(bytesWritten) + " / "
                    + Utils.humanReadableByteCountSI(contentLength));
        });
        requestBuilder.method("POST", requestBody);
        // The accept header uses the same type that is later passed to the mapper, so the server
        // is asked for JSON.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the response headers arrive; the body is read afterwards, by the mapper or
        // by the error branch.
        final Response response = call.execute();

        // Any status outside 200–299 fails the node. A 404 with body "not found" gives
        // "Encountered HTTP status 404: not found", and an empty body leaves only the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen by the result format reads the response body and builds the output
        // table through exec.
        final BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Same order as configure: result table first, then the unchanged configuration object
        // when an input port exists.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation failure is replaced by one generic message, so the specific missing
            // field is not named here.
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
     * No state is kept between runs, so there is nothing to load here or to save in saveInternals.
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {

    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Settings load without checks; missing values surface when configure calls
        // validateSettings.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * One fixed response type, shared by the accept header, getTable and getSpec.
     */
    private String getResponseType() {
        return "application/json";
    }
}
