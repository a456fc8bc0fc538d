/*
 * Runs the Convert To PDF node by sending a multipart POST to the server's /api/v1/convert/img/pdf
 * endpoint and turning the PDF response into an output table. Connection details come from the
 * optional config input port, or from ConfigPortObjectSpec.DEFAULT when the node has no input
 * port. Every chosen file becomes a "fileInput" part, and an optional field is added only when its
 * enable flag is set. configure and execute produce the same port layout: the response table
 * first, followed by the passed-through config port when one exists.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.converttopdf;

import com.bratavan.nodes.stirlingpdf.v1.CountingRequestBody;
import com.bratavan.nodes.stirlingpdf.v1.Utils;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.data.DataTableSpec;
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

class ConvertToPdfNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ConvertToPdfNodeModel.class);

    private final ConvertToPdfNodeSettings nodeSettings = new ConvertToPdfNodeSettings();

    protected ConvertToPdfNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // A node built without input ports has no config object, so the default spec supplies the
        // server URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // Build the URL
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/v1/convert/img/pdf";
        // The server URL must be an absolute http or https URL, because HttpUrl.parse returns null
        // otherwise and newBuilder then fails with NullPointerException.
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        // Build the request body
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // Each entry yields its own part, all under the same field name. For example, two chosen
        // images produce two "fileInput" parts whose filenames and contents come from the Utils
        // helpers.
        Arrays //
                .stream(nodeSettings.fileInput()) //
                .forEach(value -> bodyBuilder.addFormDataPart( //
                        "fileInput", //
                        Utils.getFilename(String.valueOf(value)), //
                        Utils.getRequestBodyRTE(String.valueOf(value)) //
                ) //
        );
        // Fields whose flag is off are left out of the form entirely rather than sent with a
        // default value.
        if (nodeSettings.fitOptionEnabled()) {
            bodyBuilder.addFormDataPart("fitOption", String.valueOf(nodeSettings.fitOption()));
        }
        if (nodeSettings.colorTypeEnabled()) {
            bodyBuilder.addFormDataPart("colorType", String.valueOf(nodeSettings.colorType()));
        }
        if (nodeSettings.autoRotateEnabled()) {
            // String.valueOf on the boolean sends the literal "true" or "false".
            bodyBuilder.addFormDataPart("autoRotate", String.valueOf(nodeSettings.autoRotate()));
        }

        requestBody = bodyBuilder.build();

        // Create the OkHttpClient
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec are added before the logging interceptor. Headers are
        // logged at debug level, with X-API-KEY redacted so the key never reaches the log.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        // Create the request to use
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // Make the request to the server
        exec.setProgress("Sending request");
        // The upload gets half of the node's progress range. For example, 2 MB written of 4 MB
        // sets the sub-progress to 0.5, which is 0.25 of the total.
        final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
            uploadProgress.setProgress((double) bytesWritten / contentLength, //
                    () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength) //
            );
        });
        requestBuilder.method("POST", requestBody);
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Runs the call synchronously on the executing thread and blocks until the response
        // headers arrive.
        final Response response = call.execute();

        // Parse the response
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new java.io.IOException(message);
        }

        final var responseTable = nodeSettings.getResponseMapper() //
                .getTable(exec, response, getResponseType());

        // Create the PortObject to return
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            // The config port object is passed through as the second output so further nodes can
            // reuse the same connection.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation message is replaced with a generic prompt, so an unconfigured node shows
        // one uniform warning.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * No checks run when settings are loaded; missing values are caught later by configure and by
     * the dialog.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {}

    /**
     * One constant serves as the accept header and the content type handed to the mapper in both
     * execute and configure, so the spec and the table agree.
     */
    private String getResponseType() {
        return "application/pdf";
    }
}
