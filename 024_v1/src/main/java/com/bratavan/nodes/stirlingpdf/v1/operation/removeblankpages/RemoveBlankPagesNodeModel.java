/*
 * Sends the configured PDF and any enabled options as a multipart POST to the remove-blanks
 * endpoint, then turns the PDF response into a table with the selected response mapper. The server
 * URL and extra interceptors come from the optional config input port, or from a default config
 * when the node has no input port. configure runs the same settings check and builds the output
 * spec from the same mapper and response type, so spec and executed table agree. With an input
 * port, its object is passed through unchanged as a second output. Settings reach the model only
 * through loadValidatedSettingsFrom and are written back by saveSettingsTo.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.removeblankpages;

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

class RemoveBlankPagesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(RemoveBlankPagesNodeModel.class);

    private final RemoveBlankPagesNodeSettings nodeSettings;

    protected RemoveBlankPagesNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);

        nodeSettings = new RemoveBlankPagesNodeSettings();
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // A node with no input port uses the default config; otherwise the spec of the first input
        // object supplies the server settings.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/v1/misc/remove-blanks";
        // The fixed endpoint path is joined to the server URL by plain string concatenation, so a
        // trailing slash in the URL yields a double slash.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null); // dummy body
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // The file part is always sent; its filename and content are both derived from the stored
        // path.
        bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));
        // Optional fields are left out of the form entirely when their checkbox is off, rather
        // than sent with the stored value.
        if (nodeSettings.thresholdEnabled()) {
            bodyBuilder.addFormDataPart("threshold", String.valueOf(nodeSettings.threshold()));
        }
        if (nodeSettings.whitePercentEnabled()) {
            // The white percent text is sent exactly as typed; it is never parsed as a number
            // here.
            bodyBuilder.addFormDataPart("whitePercent", String.valueOf(nodeSettings.whitePercent()));
        }
        requestBody = bodyBuilder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config port's interceptors are added as application interceptors, while logging is a
        // network interceptor, so the log shows headers as sent on the wire, with the X-API-KEY
        // value redacted and bodies never logged.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // Upload counts for half of the progress bar: e.g. 5 MB written of 10 MB gives 0.5 of the
        // sub-progress, or 0.25 overall, with a label such as "5.0 MB / 10.0 MB".
        ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
            uploadProgress.setProgress((double) bytesWritten / contentLength, () -> {
                return Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength);
            });
        });
        requestBuilder.method("POST", requestBody);
        // The accept header and the mapper below both use the same response type from
        // getResponseType.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; a non-2xx status becomes an IOException such as
        // "Encountered HTTP status 400: <body>", with the body left out when it is empty.
        Response response = call.execute();
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The output layout has to match the specs from configure: the response table alone, or
        // the table followed by the passed-through config object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation message is replaced by one generic prompt to configure the node.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to load
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to save
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // do nothing
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        // validateSettings accepts everything, so required values are first checked in configure
        // and in the dialog's save.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to do
    }

    /**
     * The single response type used both for the accept header and for building the table and its
     * spec.
     */
    private String getResponseType() {
        return "application/pdf";
    }
}
