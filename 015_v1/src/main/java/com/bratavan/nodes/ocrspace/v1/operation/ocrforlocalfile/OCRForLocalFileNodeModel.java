/*
 * Sends one local file to an OCR HTTP endpoint and turns the reply into a table. execute reads the
 * server URL and interceptors from the input config spec and builds a multipart POST to
 * /parse/image from nodeSettings. It sends the request synchronously with OkHttp and hands the
 * successful response to the ResponseMapper chosen in the settings. configure validates the same
 * settings and asks that mapper for the output spec, using the same response type, so the declared
 * spec and the produced table come from one source. The incoming config object is passed through
 * unchanged on the second output, and no internals are persisted.
 */
package com.bratavan.nodes.ocrspace.v1.operation.ocrforlocalfile;

import com.bratavan.nodes.ocrspace.v1.CountingRequestBody;
import com.bratavan.nodes.ocrspace.v1.Utils;
import com.bratavan.nodes.ocrspace.v1.port.ConfigPortObjectSpec;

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
 * This is the model implementation of ocrspace.
 */
class OCRForLocalFileNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(OCRForLocalFileNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and then read by configure and execute.
     */
    private final OCRForLocalFileNodeSettings nodeSettings = new OCRForLocalFileNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected OCRForLocalFileNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

        // get the config spec
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port a default spec is used. The factory always declares one input, so
        // nodes it creates take the else branch.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // get url parameters
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/parse/image";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        // assemble multipart form request body
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);

        // The file part gets its name and body from Utils helpers applied to the configured file
        // setting.
        bodyBuilder.addFormDataPart("file", Utils.getFilename(nodeSettings.file()), Utils.getRequestBody(nodeSettings.file()));
        // When disabled, the language field is omitted from the form entirely rather than sent
        // empty. The filetype field below is handled the same way.
        if (nodeSettings.languageEnabled()) {
            bodyBuilder.addFormDataPart("language", String.valueOf(nodeSettings.language()));
        }
        // Booleans are sent as the strings "true" or "false" through String.valueOf.
        bodyBuilder.addFormDataPart("isOverlayRequired", String.valueOf(nodeSettings.isOverlayRequired()));
        if (nodeSettings.filetypeEnabled()) {
            bodyBuilder.addFormDataPart("filetype", String.valueOf(nodeSettings.filetype()));
        }
        bodyBuilder.addFormDataPart("detectOrientation", String.valueOf(nodeSettings.detectOrientation()));
        bodyBuilder.addFormDataPart("isCreateSearchablePdf", String.valueOf(nodeSettings.isCreateSearchablePdf()));
        bodyBuilder.addFormDataPart("isSearchablePdfHideTextLayer", String.valueOf(nodeSettings.isSearchablePdfHideTextLayer()));
        bodyBuilder.addFormDataPart("scale", String.valueOf(nodeSettings.scale()));
        bodyBuilder.addFormDataPart("isTable", String.valueOf(nodeSettings.isTable()));
        // The form field name "OCREngine" differs in case from the setting's getter name.
        bodyBuilder.addFormDataPart("OCREngine", String.valueOf(nodeSettings.oCREngine()));

        requestBody = bodyBuilder.build();

        // get http client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its interceptors before the logging interceptor is attached as a
        // network interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // log request headers
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // HEADERS level logs request and response headers but not bodies, and the apikey header
        // value is redacted from the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("apikey");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // configure request
        exec.setProgress("Sending request");
        // The upload is given half of the node's progress range.
        final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);

        // Wraps the multipart body so the callback fires as bytes are written. For example, 512000
        // of 1024000 bytes gives 0.5 of the sub-progress, which is 0.25 overall.
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
            uploadProgress.setProgress((double) bytesWritten/contentLength,
                    () -> Utils.humanReadableByteCountSI(bytesWritten) + " / "
                            + Utils.humanReadableByteCountSI(contentLength));
        });

        requestBuilder.method("POST", requestBody);
        // The accept header and the mapper calls share getResponseType, so the requested format
        // matches the one the mapper parses.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        // send request and receive response
        exec.setProgress("Receiving response");
        // Blocks until the server answers; network failures surface as IOException out of execute.
        Response response = call.execute();

        // A non-2xx status fails the node with the code and, if non-empty, the response body, for
        // example "Encountered HTTP status 403: <body>".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // process response
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output array length follows the port count. With the factory's one input, the table
        // is followed by the forwarded config object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation error is replaced by a generic "please configure" message, and the
        // original detail is dropped.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // The spec comes from the same mapper and response type that execute uses to build the
        // table.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {}


    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any incoming settings; validity is checked later in configure.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {}


    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {}

    /**
     * The single response type, used for the accept header, the output spec and the table
     * conversion.
     */
    private String getResponseType() {
        return "application/json";
    }
}
