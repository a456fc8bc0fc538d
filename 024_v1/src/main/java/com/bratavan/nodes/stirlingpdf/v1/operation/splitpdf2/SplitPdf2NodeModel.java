/*
 * Runs one split request: it builds a multipart POST to the split-pages endpoint on a server taken
 * from the optional config input, or from defaults. It reports upload progress while sending and
 * turns the PDF response into an output table through the selected response mapper. Configure
 * validates the stored options and derives the output spec from the same mapper and response type,
 * so spec and data agree. When the config input port exists, its object is passed through as a
 * second output.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.splitpdf2;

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

/**
 * Contains the actual logic of the node.
 */
class SplitPdf2NodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SplitPdf2NodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute.
     */
    private final SplitPdf2NodeSettings nodeSettings = new SplitPdf2NodeSettings();

    protected SplitPdf2NodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // The port count decides both where the server configuration comes from and how many
        // outputs are returned, in configure as well as in execute.
        if (getNrInPorts() == 0) {
            // If there is no input port, we are using default settings.
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        var serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/v1/general/split-pages";

        // The endpoint path is appended to the server URL as text, and no query parameters are
        // added before building.
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        var url = urlBuilder.build();


        var requestBody = RequestBody.create(new byte[0], null);
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // pageNumbers is added only when enabled; otherwise the field is left out and the stored
        // text, "all" by default, is ignored.
        bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));
        if (nodeSettings.pageNumbersEnabled()) {
            bodyBuilder.addFormDataPart("pageNumbers", String.valueOf(nodeSettings.pageNumbers()));
        }
        requestBody = bodyBuilder.build();

        var clientBuilder = new OkHttpClient().newBuilder();
        // The config's interceptors go on first; the logging interceptor below is added as a
        // network interceptor after them.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Headers go to the debug log at HEADERS level, with the X-API-KEY value redacted so the
        // key is not written out.
        var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        var client = clientBuilder.build();

        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // Upload progress fills the first half of the node's progress bar; for example 2,000,000
        // of 4,000,000 bytes written gives sub-progress 0.5, or 0.25 overall.
        var uploadProgress = exec.createSubProgress(0.5);
        // The finished multipart body is wrapped so progress counts the bytes OkHttp actually
        // streams.
        requestBody = new CountingRequestBody(requestBody,
            (bytesWritten, contentLength) -> {
                uploadProgress.setProgress((double)bytesWritten / (double)contentLength,
                    () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength));
            });

        requestBuilder.method("POST", requestBody);

        requestBuilder.header("accept", getResponseType());

        var request = requestBuilder.build();

        var call = client.newCall(request);

        exec.setProgress("Receiving response");

        // Blocks until the response arrives. On a non-2xx status, any body text is appended, so
        // status 400 with body "bad" fails the node with "Encountered HTTP status 400: bad".
        var response = call.execute();
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            // Output order is response table first, then the untouched config object.
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message, so the specific missing field
        // is not shown here.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
        // not used
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
        // not used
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
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // Not used
    }

    /**
     * Fixed to PDF and used for the accept header, the mapper's getTable and getSpec alike.
     */
    private String getResponseType() {
        return "application/pdf";
    }
}
