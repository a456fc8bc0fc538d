/*
 * Runs one Stirling-PDF request per execution and turns the response into a KNIME table. The
 * server connection comes from an optional config input port, or from a default when the node has
 * no input ports. execute builds a multipart POST that always carries the file and carries each
 * numeric parameter only when it is enabled. It reports upload progress, fails on any non-success
 * status, and hands the response to the selected ResponseMapper. configure validates the settings
 * and predicts the same output layout that execute returns.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.extractimagescans;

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

class ExtractImageScansNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ExtractImageScansNodeModel.class);


    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute; the node keeps no
     * other state.
     */
    private final ExtractImageScansNodeSettings nodeSettings = new ExtractImageScansNodeSettings();

    protected ExtractImageScansNodeModel(PortType[] inPorts,
                    PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // The port count, not the input contents, decides where the server configuration comes
        // from.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/v1/misc/extract-image-scans";
        // The path is appended directly to the configured URL string, so the result depends on how
        // that URL ends.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // The file part is always sent, with its filename and content taken from the stored file
        // setting.
        bodyBuilder.addFormDataPart("fileInput",
            Utils.getFilename(nodeSettings.fileInput()),
            Utils.getRequestBody(nodeSettings.fileInput()));
        // A disabled parameter is left out of the form entirely rather than sent with its stored
        // value; for example, a tolerance of 5 that is enabled is sent as the text "5".
        if (nodeSettings.angleThresholdEnabled()) {
            bodyBuilder.addFormDataPart("angleThreshold", String.valueOf(nodeSettings.angleThreshold()));
        }
        if (nodeSettings.toleranceEnabled()) {
            bodyBuilder.addFormDataPart("tolerance", String.valueOf(nodeSettings.tolerance()));
        }
        if (nodeSettings.minAreaEnabled()) {
            bodyBuilder.addFormDataPart("minArea", String.valueOf(nodeSettings.minArea()));
        }
        if (nodeSettings.minContourAreaEnabled()) {
            bodyBuilder.addFormDataPart("minContourArea", String.valueOf(nodeSettings.minContourArea()));
        }
        if (nodeSettings.borderSizeEnabled()) {
            bodyBuilder.addFormDataPart("borderSize", String.valueOf(nodeSettings.borderSize()));
        }
        requestBody = bodyBuilder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Config-supplied interceptors are added before the logging interceptor; the logging one
        // is a network interceptor, so it logs requests as they go out on the wire.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
        // HEADERS level logs request and response lines and headers but not bodies, and the
        // X-API-KEY value is masked in the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // The upload fills the first half of the node's progress; for example, 2,500,000 of
        // 5,000,000 bytes written gives 0.5 of the sub-progress, or 0.25 overall.
        final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
            uploadProgress.setProgress(((double) bytesWritten / contentLength), () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength));
        });

        requestBuilder.method("POST", requestBody);
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the server replies; upload progress is reported from inside this call
        // through the counting body.
        Response response = call.execute();
        // The status code and any response text go into the exception; a 400 with body "bad"
        // produces "Encountered HTTP status 400: bad".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if(bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }

            throw new IOException(message);
        }

        final BufferedDataTable responseTable =
            nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The input config object is passed through as a second output, so downstream nodes can
        // reuse the same connection; the order matches configure.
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
            // Any validation failure is replaced with one generic message asking the user to open
            // the dialog.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Uses the same response type as execute, so the predicted spec matches the table that
        // execute builds.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts anything; the settings are checked only in configure.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * Sent as the accept header and given to the mapper in both configure and execute, so the spec
     * and the produced table agree.
     */
    private String getResponseType() {
        return "image/*";
    }
}
