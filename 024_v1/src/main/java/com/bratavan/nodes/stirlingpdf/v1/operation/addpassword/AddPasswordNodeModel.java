/*
 * Adds password protection to a PDF through a remote HTTP service when the node executes. execute
 * takes the server URL and interceptors from the connected configuration port spec, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port. It builds a multipart form from
 * AddPasswordNodeSettings, POSTs it with OkHttp, and hands the PDF response to the selected
 * ResponseMapper to produce a table. configure validates the same settings and declares the
 * matching output specs. When an input port exists, its object or spec is passed through unchanged
 * as the second output.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.addpassword;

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

class AddPasswordNodeModel extends NodeModel {

    /**
     * Receives the header-level HTTP log lines at debug level, with the API key header redacted.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(AddPasswordNodeModel.class);

    /**
     * Single settings instance shared by configure and execute; the framework fills it through
     * loadValidatedSettingsFrom and persists it through saveSettingsTo.
     */
    private final AddPasswordNodeSettings nodeSettings = new AddPasswordNodeSettings();

    protected AddPasswordNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // Zero input ports means the node runs standalone, so the default spec supplies the URL
        // and interceptors; otherwise the first input must carry a ConfigPortObjectSpec or the
        // cast fails.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/v1/security/add-password";
        // The path is joined by plain concatenation, so the server URL's own path and any trailing
        // slash end up in front of it; HttpUrl.parse returns null for an unparseable string, and
        // newBuilder then throws a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // The file part is always sent; configure has already rejected a null or empty fileInput,
        // and Utils derives both the part's filename and its body from that stored string.
        bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));
        // Each optional field is added only when its Enabled flag is set, otherwise it is absent
        // from the form; String.valueOf turns flags into "true" or "false" and the key length into
        // digits, e.g. 256 becomes "256".
        if (nodeSettings.ownerPasswordEnabled()) {
            bodyBuilder.addFormDataPart("ownerPassword", String.valueOf(nodeSettings.ownerPassword()));
        }
        if (nodeSettings.passwordEnabled()) {
            bodyBuilder.addFormDataPart("password", String.valueOf(nodeSettings.password()));
        }
        if (nodeSettings.keyLengthEnabled()) {
            bodyBuilder.addFormDataPart("keyLength", String.valueOf(nodeSettings.keyLength()));
        }
        if (nodeSettings.preventAssemblyEnabled()) {
            bodyBuilder.addFormDataPart("preventAssembly", String.valueOf(nodeSettings.preventAssembly()));
        }
        if (nodeSettings.preventExtractContentEnabled()) {
            bodyBuilder.addFormDataPart("preventExtractContent", String.valueOf(nodeSettings.preventExtractContent()));
        }
        if (nodeSettings.preventExtractForAccessibilityEnabled()) {
            bodyBuilder.addFormDataPart("preventExtractForAccessibility", String.valueOf(nodeSettings.preventExtractForAccessibility()));
        }
        if (nodeSettings.preventFillInFormEnabled()) {
            bodyBuilder.addFormDataPart("preventFillInForm", String.valueOf(nodeSettings.preventFillInForm()));
        }
        if (nodeSettings.preventModifyEnabled()) {
            bodyBuilder.addFormDataPart("preventModify", String.valueOf(nodeSettings.preventModify()));
        }
        if (nodeSettings.preventModifyAnnotationsEnabled()) {
            bodyBuilder.addFormDataPart("preventModifyAnnotations", String.valueOf(nodeSettings.preventModifyAnnotations()));
        }
        if (nodeSettings.preventPrintingEnabled()) {
            bodyBuilder.addFormDataPart("preventPrinting", String.valueOf(nodeSettings.preventPrinting()));
        }
        if (nodeSettings.preventPrintingFaithfulEnabled()) {
            bodyBuilder.addFormDataPart("preventPrintingFaithful", String.valueOf(nodeSettings.preventPrintingFaithful()));
        }
        requestBody = bodyBuilder.build();
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration spec's interceptors are registered first; logging runs as a network
        // interceptor so it sees the headers actually sent, and X-API-KEY is redacted so the key
        // does not reach the log.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // Upload gets half of the node's progress range: for a 10 MB body, 5 MB written gives 0.5
        // in the sub-monitor, which is 0.25 overall.
        final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
        // report upload progress while the request body is written
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
            uploadProgress.setProgress(((double) bytesWritten) / contentLength,
                    () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength));
        });
        requestBuilder.method("POST", requestBody);
        // The accept header and the response mapping both use getResponseType, so the requested
        // media type and the table conversion stay aligned.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the server answers; the upload progress callback fires while the body is
        // written inside this call.
        final Response response = call.execute();
        // Any non-2xx status fails the node with an IOException carrying the status and the
        // response text, e.g. "Encountered HTTP status 400: bad file"; an empty body leaves only
        // the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{ responseTable };
        }
        return new PortObject[]{ responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{ responseSpec };
        }
        return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
    }

    /**
     * No state is kept between sessions, so both internals hooks are empty.
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException { }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException { }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException { }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() { }

    private String getResponseType() {
        return "application/pdf";
    }
}
