/*
 * Uploads the configured file, plus any enabled deal, contact or company ID, as a multipart POST
 * to the /crm/files path of the server URL. The URL comes from the incoming configuration. The
 * JSON response is turned into a table by the selected response mapper. Settings arrive via
 * loadValidatedSettingsFrom into a private PostCrmFilesNodeSettings, which configure validates
 * before promising output specs. The incoming configuration object is returned unchanged next to
 * the table, so later nodes can reuse it.
 */
package com.bratavan.nodes.brevo.v3.operation.postcrmfiles;

import com.bratavan.nodes.brevo.v3.CountingRequestBody;
import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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
 * Node model of the "PostCrmFiles" node.
 *
 */
class PostCrmFilesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(PostCrmFilesNodeModel.class);

    private final PostCrmFilesNodeSettings nodeSettings = new PostCrmFilesNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected PostCrmFilesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // Uses the default configuration when the node has no input ports; otherwise the input
        // spec supplies the URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        // REQUEST
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/crm/files";
        // The path is appended by plain concatenation, so a server URL ending in /v3 gives
        // /v3/crm/files.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = null;

        requestBody = RequestBody.create(new byte[0], null);

        final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // The file part is always added; the Utils helpers derive its filename and body from the
        // stored path, which validateSettings requires to be non-empty.
        bodyBuilder.addFormDataPart("file", Utils.getFilename(nodeSettings.file()), Utils.getRequestBody(nodeSettings.file()));

        // Only checked IDs become form parts; an unchecked ID is left out of the request whatever
        // value it holds.
        if (nodeSettings.dealIdEnabled()) bodyBuilder.addFormDataPart("dealId", String.valueOf(nodeSettings.dealId()));
        if (nodeSettings.contactIdEnabled()) bodyBuilder.addFormDataPart("contactId", String.valueOf(nodeSettings.contactId()));
        if (nodeSettings.companyIdEnabled()) bodyBuilder.addFormDataPart("companyId", String.valueOf(nodeSettings.companyId()));
        requestBody = bodyBuilder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration are added first. Logging is registered as a network
        // interceptor, so it records the headers actually sent.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> PostCrmFilesNodeModel.LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // Headers are logged at debug level, with the api-key header value masked.
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // CALL
        exec.setProgress("Sending request");
        // Upload progress takes half of the node's progress range.
        final ExecutionMonitor uploadProgress = exec.createSubProgress(.5);

        // The wrapper reports bytes written against total length; for example, 2 MB of 8 MB sets
        // 0.25, with a size label in SI units.
        requestBody = new CountingRequestBody(requestBody,
                (bytesWritten, contentLength) -> uploadProgress.setProgress((double)bytesWritten / (double)contentLength, () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength))
                );

        requestBuilder.method("POST", requestBody);
        // Requests JSON, the same type handed to the response mapper, so the request and the
        // output table agree.
        requestBuilder.header("accept", getResponseType());


        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        // RESPONSE
        exec.setProgress("Receiving response");
        // Blocking call; connection failures surface as IOException from execute.
        final Response response = call.execute();
        // A non-success status aborts the node with an IOException carrying the code and, if
        // non-empty, the response body, as in "Encountered HTTP status 400: " followed by the
        // body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen in the settings builds the output table from the successful response.
        final  BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) return new PortObject[] { responseTable };
        // The input configuration object is passed through unchanged as the second output.
        return new PortObject[] { responseTable, inObjects[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced with one generic message asking for configuration, so
        // the specific reason is not shown.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper and response type as execute, so the promised table
        // matches the produced one.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) return new PortObjectSpec[] { responseSpec };
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // Settings are persisted only through the staging object.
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
        // Replaces every field of the staging settings; missing keys fall back to per-field
        // defaults.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {}

    // OTHER METHODS ==================================================

    private String getResponseType() {
        // The single response type, used for the accept header, the mapper spec and the table.
        return "application/json";
    }
}
