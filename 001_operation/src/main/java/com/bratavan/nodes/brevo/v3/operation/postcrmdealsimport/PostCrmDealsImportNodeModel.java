/*
 * Sends a multipart POST to the server URL taken from the incoming configuration spec, with
 * "/crm/deals/import" appended, and turns the HTTP response into the output table. execute builds
 * the body from whichever of the file and mapping parts are enabled. It then creates an OkHttp
 * client carrying the config's interceptors plus header logging, and reports upload progress while
 * the request body is written. Any non-success status fails execution. configure validates the
 * settings and derives the output spec from the same mapper and response type, so the spec matches
 * the table execute later produces.
 */
package com.bratavan.nodes.brevo.v3.operation.postcrmdealsimport;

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

class PostCrmDealsImportNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(PostCrmDealsImportNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom, and read by configure and execute.
     */
    private final PostCrmDealsImportNodeSettings nodeSettings = new PostCrmDealsImportNodeSettings();

    protected PostCrmDealsImportNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no in-port a default spec supplies the URL. Otherwise the first port's spec
        // supplies both the URL and the client interceptors.
        if (this.getNrInPorts() == 0)
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        else
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        String serverUrl = configPortObjectSpec.getUrl();
        // Resource paths.
        String path = "/crm/deals/import";

        // The path is appended to the server URL as plain text, so the spec's URL must be a base
        // without the endpoint.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();
        RequestBody requestBody = RequestBody.create(new byte[0], null);

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // A part is added only when its flag is set. If neither flag is set, build() throws
        // IllegalStateException, because an OkHttp multipart body needs at least one part.
        if (nodeSettings.fileEnabled())
            bodyBuilder.addFormDataPart("file", Utils.getFilename(nodeSettings.file()), Utils.getRequestBody(nodeSettings.file()));
        if (nodeSettings.mappingEnabled())
            bodyBuilder.addFormDataPart("mapping", String.valueOf(nodeSettings.mapping()));
        requestBody = bodyBuilder.build();
        // Create the OkHttp HTTP client.
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config's interceptors are added as application interceptors. The logger below is
        // added as a network interceptor, so it sees the headers as finally sent.
        configPortObjectSpec.addInterceptors(clientBuilder);

        var loggingInterceptor = new HttpLoggingInterceptor(line -> LOGGER.debug(line));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // The api-key header value is masked in the debug log. Any other header is logged as is.
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();
        // The HTTP request.
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // Upload gets half of the node's progress range. For example, 250 kB written of 1 MB gives
        // sub-progress 0.25, or 0.125 of the whole.
        ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
        // The wrapper reports bytes as the body is streamed, so it must replace requestBody before
        // it is attached to the request below.
        requestBody = new CountingRequestBody(requestBody, 
                (bytesWritten, contentLength) -> {
                    uploadProgress.setProgress((double)bytesWritten / contentLength,
                            () -> Utils.humanReadableByteCountSI(bytesWritten) + " / "
                                    + Utils.humanReadableByteCountSI(contentLength));
        });
        requestBuilder.method("POST", requestBody);
        // Accepted response content types.
        requestBuilder.header("accept", getResponseType());
        // Build the request.
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        // Perform the request.
        exec.setProgress("Receiving response");
        // Blocks until the response headers arrive. The call is synchronous, so the node stays
        // busy until then.
        Response response = call.execute();
        // Any status outside 2xx becomes an IOException carrying the code, plus the response body
        // text when it is non-empty.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty())
                message += ": " + bodyString;
            throw new IOException(message);
        }
        // Map the response to the output table.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper()
                .getTable(exec, response, this.getResponseType());
        // Bundle all ports.
        if (this.getNrInPorts()==0)
            return new PortObject[] {responseTable};
        else 
            return new PortObject[] {responseTable, inObjects[0]};
    }

    /**
     * Any validation failure is replaced by a generic prompt to configure the node, and the
     * original message is dropped.
     */
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        // Require settings to be configured.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // Create a table spec according to current settings.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(this.getResponseType());
        // Bundle all ports.
        if (this.getNrInPorts()==0)
            return new PortObjectSpec[] {responseSpec};
        else 
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }

    /**
     * No internal state is kept, so nothing is loaded, and results reappear only by re-executing.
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
     * Incoming settings are not checked before loading. Validation happens in configure.
     */
    @Override  
    protected void validateSettings(NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    @Override  
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override  
    protected void reset() {
    }

    /**
     * Fixed to JSON, and shared by the accept header and both mapper calls.
     */
    private String getResponseType() {
        return "application/json";
    }
}
