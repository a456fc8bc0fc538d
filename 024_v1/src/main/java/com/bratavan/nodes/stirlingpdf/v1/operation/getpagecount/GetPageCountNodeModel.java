/*
 * Runs the page-count node. execute uploads the configured file as a multipart form POST to the
 * server's page-count endpoint, reports upload progress, and turns the JSON reply into a table
 * through the selected response mapper. configure checks the settings and predicts the same output
 * specs that execute produces. Settings reach this model only through NodeSettings saved by the
 * dialog and loaded into its own settings instance.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getpagecount;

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

class GetPageCountNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetPageCountNodeModel.class);

    private final GetPageCountNodeSettings nodeSettings = new GetPageCountNodeSettings();

    protected GetPageCountNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // The server configuration comes from the first in-port's spec, or from the default spec
        // when the node has no in-ports.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String path = "/api/v1/analysis/page-count";
        final String serverUrl = configPortObjectSpec.getUrl();
        final String urlString = serverUrl + path;
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(urlString).newBuilder();
        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);
        final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // The form part is named "fileInput", and Utils derives both the filename and the body
        // from the stored path.
        bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(this.nodeSettings.fileInput()), Utils.getRequestBody(this.nodeSettings.fileInput()));
        requestBody = bodyBuilder.build();

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec are added as application interceptors. The logging
        // interceptor is added as a network interceptor, so it logs the headers actually sent.
        // Level HEADERS leaves the file body out of the log, and the X-API-KEY value is redacted.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // The upload gets half of the node's progress range. For example, 5 MB written out of 10
        // MB gives a sub-progress of 0.5, which is 0.25 overall.
        final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
        // Wrapping the finished multipart body means the byte counts include the part headers and
        // boundaries, not just the file.
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
            uploadProgress.setProgress(1.0 * bytesWritten / contentLength,
                () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength));
        });

        requestBuilder.method("POST", requestBody);
        // The same response type is passed to the mapper, so the accept header, the table, and the
        // configure-time spec all agree.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // A blocking call; the node's thread waits here until the server answers or the call fails
        // with an IOException.
        final Response response = call.execute();

        // For any non-2xx status, the code and any body text go into the exception, for example
        // "Encountered HTTP status 400: <body>". With an empty body, only the status part remains.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // These outputs mirror configure: the table, followed by the unchanged input config object
        // when an in-port exists.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }

        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation message is replaced by one generic hint to configure the node.
        try {
            this.nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // Uses the same mapper and response type as execute, so the predicted spec matches the
        // table produced.
        final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }

        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * Values are taken without checks here; they are checked only later, in configure.
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "application/json";
    }
}
