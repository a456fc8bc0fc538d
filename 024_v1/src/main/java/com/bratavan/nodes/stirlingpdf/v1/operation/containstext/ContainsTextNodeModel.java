/*
 * Runs the contains-text operation by POSTing a multipart form (file, optional page numbers,
 * search text) to the server and turning the plain-text reply into a table. The server URL and
 * client interceptors come from a config port at index 0 when the node has one, or from
 * ConfigPortObjectSpec.DEFAULT when it has no input ports. In the first case the input object is
 * passed through as a second output. configure derives the output spec from the same mapper and
 * response type that execute uses, so the two agree. Settings live in one ContainsTextNodeSettings
 * instance that is filled by loadValidatedSettingsFrom; no internal state is saved.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.containstext;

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

class ContainsTextNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ContainsTextNodeModel.class);

    private final ContainsTextNodeSettings nodeSettings = new ContainsTextNodeSettings();

    protected ContainsTextNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // The port layout is fixed when the node is constructed. Zero input ports means the
        // default server configuration is used.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/v1/filter/filter-contains-text";
        // HttpUrl.parse returns null when the joined string is not a valid http or https URL, and
        // newBuilder then throws NullPointerException.
        HttpUrl.Builder urlBuilder =
                HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));
        // The pageNumbers part is sent only when the checkbox was ticked. Otherwise the part is
        // omitted entirely rather than sent empty.
        if (nodeSettings.pageNumbersEnabled()) {
            bodyBuilder.addFormDataPart("pageNumbers",String.valueOf(nodeSettings.pageNumbers()));
        }
        // configure has already rejected a null or empty text, so this part normally carries the
        // user's search string.
        bodyBuilder.addFormDataPart("text",String.valueOf(nodeSettings.text()));
        requestBody = bodyBuilder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs request and response headers at debug level, with the X-API-KEY value redacted.
        // Because it is added as a network interceptor, it sees the headers as they go over the
        // wire.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        // The upload is given half of the node's progress bar. For example, after 2,000,000 of
        // 4,000,000 bytes the sub-progress is 0.5, which is 0.25 of the overall bar.
        ExecutionMonitor uploadProgress = exec.createSubProgress(.5);
        requestBody = new CountingRequestBody(requestBody,(bytesWritten, contentLength) -> {
            uploadProgress.setProgress((double) bytesWritten / (double) contentLength,() -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength));
        });

        requestBuilder.method("POST",requestBody);
        // The accept header uses the same type that the mapper is given, so the requested format
        // matches how the body is parsed.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        // This call blocks until the response headers arrive. The upload progress callbacks fire
        // during it as the body is written.
        Response response = call.execute();
        // Any non-2xx status becomes an IOException carrying the code and any body text. For
        // example, a 400 reply with body "bad file" gives "Encountered HTTP status 400: bad file".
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
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // The field-specific message is replaced with a generic prompt. The detailed reason is
        // shown only when saving from the dialog.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // getResponseMapper throws NoSuchElementException, not InvalidSettingsException, when the
        // stored identifier matches no mapper.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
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
     * No checks happen at load time. Required values are enforced in configure and in the dialog's
     * save.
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
     * This fixed type feeds the accept header, the output spec and the response table alike.
     */
    private String getResponseType() {
        return "text/plain";
    }
}
