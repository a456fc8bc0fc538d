/*
 * Converts a PDF by POSTing a multipart form to the server's /api/v1/convert/pdf/word endpoint and
 * turning the reply into a table. configure validates the settings and asks the selected response
 * mapper for the output spec. execute takes the server URL and client interceptors from the config
 * port spec, or from a default spec when the node has no input ports. It then uploads the file
 * with progress reporting and throws an IOException on an unsuccessful status. Otherwise it lets
 * the same mapper build the table. When an input port exists, its spec or object is passed through
 * unchanged as the second output.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdftoword;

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

class ProcessPdfToWordNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ProcessPdfToWordNodeModel.class);

    private final ProcessPdfToWordNodeSettings nodeSettings;


    protected ProcessPdfToWordNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        this.nodeSettings = new ProcessPdfToWordNodeSettings();
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // Without input ports there is no upstream configuration, so the built-in default spec
        // supplies the URL and interceptors.
        if(getNrInPorts() == 0){
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/v1/convert/pdf/word";
        // HttpUrl.parse returns null for a string it cannot parse, so a malformed server URL ends
        // in a NullPointerException on this line.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();
        // Placeholder only; the block below always replaces it with the multipart body.
        RequestBody requestBody = RequestBody.create(new byte[0], null);


        {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            // The part's file name comes from the configured path, and its content from the file
            // at that path.
            builder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));


            // The outputFormat field is added only when its checkbox was ticked in the dialog.
            if(nodeSettings.outputFormatEnabled()) {
                builder.addFormDataPart("outputFormat", String.valueOf(nodeSettings.outputFormat()));
            }


            requestBody = builder.build();
        }

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs headers at debug level through the node logger and masks the X-API-KEY value. As a
        // network interceptor, it sees the request as it is sent on the wire.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();



        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // The upload gets half of this node's progress range. For example, 5 MB sent of 10 MB
        // shows as 0.5 of the sub-progress, which is 0.25 overall.
        final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);

        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
            uploadProgress.setProgress((double) bytesWritten / contentLength, () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength));
        });

        requestBuilder.method("POST", requestBody);

        // The Accept header and the mapper both use the single media type from getResponseType.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        // Blocks until the response headers arrive; the upload progress callbacks fire during this
        // call as the body is written.
        Response response = call.execute();

        // For an unsuccessful status, the body is read into the message, for example "Encountered
        // HTTP status 500: <body>", and an empty body leaves just the status.
        if(!response.isSuccessful()){
            String errorMessage = "Encountered HTTP status " + response.code();
            String body = response.body().string();
            if(body != null && !body.isEmpty()){
                errorMessage = errorMessage + ": " + body;
            }
            throw new IOException(errorMessage);
        }


        // The mapper reads the response body itself; using the same response type as configure
        // keeps the table matching the spec it promised.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());


        // Output order is fixed: the response table first, then the untouched input port object.
        if(getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any specific validation message is replaced by one generic prompt to configure the node.
        try {
            nodeSettings.validateSettings();
        } catch(InvalidSettingsException e){
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }


        // Resolving the mapper here throws if the stored result format matches no entry in
        // MAPPERS.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if(getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {

    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {

    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is rejected at this stage; the required values are checked later in configure and in
     * the dialog's save.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {

    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {

    }

    /**
     * Constant media type shared by the Accept header and by both mapper calls.
     */
    private String getResponseType(){
        return "application/octet-stream";
    }
}
