/*
 * Runs the node by posting the configured PDF and options as a multipart form to the
 * /api/v1/misc/replace-invert-pdf endpoint of a server, then turning the PDF reply into a data
 * table. The server URL and extra client interceptors come from a ConfigPortObjectSpec on the
 * first input port, or from ConfigPortObjectSpec.DEFAULT when the node has no input port. With no
 * input port the output is the table alone; otherwise the config input is passed through as a
 * second output. configure validates the settings and predicts the same output shape that execute
 * returns.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.replaceandinvertcolor;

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

class ReplaceAndInvertColorNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ReplaceAndInvertColorNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom; configure and execute only read from it.
     */
    private final ReplaceAndInvertColorNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     */
    protected ReplaceAndInvertColorNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new ReplaceAndInvertColorNodeSettings();
    }


    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // The port count is fixed at construction, so configure and execute run the same test and
        // return arrays of the same length.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        }
        else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/v1/misc/replace-invert-pdf";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // The file part is always sent. Each of the four optional parts is added only when its
        // enable flag is set, so a disabled option is absent from the request altogether.
        bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));
        if (nodeSettings.replaceAndInvertOptionEnabled()) {
            // String.valueOf turns a null value into the text "null", so an enabled option whose
            // value was never set is sent as that literal.
            bodyBuilder.addFormDataPart("replaceAndInvertOption", String.valueOf(nodeSettings.replaceAndInvertOption()));
        }
        if (nodeSettings.highContrastColorCombinationEnabled()) {
            bodyBuilder.addFormDataPart("highContrastColorCombination", String.valueOf(nodeSettings.highContrastColorCombination()));
        }
        if (nodeSettings.backGroundColorEnabled()) {
            bodyBuilder.addFormDataPart("backGroundColor", String.valueOf(nodeSettings.backGroundColor()));
        }
        if (nodeSettings.textColorEnabled()) {
            bodyBuilder.addFormDataPart("textColor", String.valueOf(nodeSettings.textColor()));
        }
        requestBody = bodyBuilder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec are added first. The logging interceptor is registered
        // as a network interceptor, so it sees the headers as they are actually sent.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // debug logging
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // Logs headers only, at debug level, with the value of the API key header masked.
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // progress while uploading
        exec.setProgress("Sending request");
        // Upload progress fills the first half of the node's progress. With 5,000,000 of
        // 10,000,000 bytes written, the sub-monitor stands at 0.5, which shows as 0.25 overall.
        ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
                uploadProgress.setProgress(((double)bytesWritten / contentLength), () -> {
                    return Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength);
                });
            }
        );
        requestBuilder.method("POST", requestBody);
        // The Accept header and the response mapper both use getResponseType, so the request and
        // the table conversion agree on application/pdf.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        Call call = client.newCall(request);
        // progress while waiting for the download
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // A non-success status becomes an IOException carrying the status code and, when it is
        // non-empty, the response body, e.g. "Encountered HTTP status 400: ...".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }
        else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // verify that all the required settings are available
        try {
            // Whatever message validation produces is replaced by one generic request to configure
            // the node.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The output spec comes from the selected mapper and the PDF response type, without
        // contacting the server.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to load
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to save
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Copies the stored values into the nodeSettings instance that configure then validates
        // and execute uses.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to do
    }


    private String getResponseType() {
        return "application/pdf";
    }

}
