/*
 * Implements a KNIME node that sends one file to a server's multi-page-layout endpoint as a
 * multipart POST and turns the PDF reply into an output table. configure checks the shared
 * settings object and asks the chosen response mapper for the output spec. execute takes the
 * server URL and client interceptors from the optional config input, builds the form, uploads it
 * while reporting progress, and hands the response to the same mapper. With an input port, that
 * port's object is passed through as a second output. Settings are filled by
 * loadValidatedSettingsFrom and written back by saveSettingsTo, and no internals are stored.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.mergemultiplepagesintoone;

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
 * Node model of "Merge Multiple Pages Into One" node.
 */
class MergeMultiplePagesIntoOneNodeModel extends NodeModel {
    /**
     * Receives the HTTP request and response header lines from the logging interceptor, at debug
     * level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(MergeMultiplePagesIntoOneNodeModel.class);

    /**
     * One settings instance per model. Only loadValidatedSettingsFrom changes it, and both
     * configure and execute read it.
     */
    private final MergeMultiplePagesIntoOneNodeSettings nodeSettings =
            new MergeMultiplePagesIntoOneNodeSettings();

    protected MergeMultiplePagesIntoOneNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(
            final PortObject[] inObjects,
            final ExecutionContext exec)
            throws Exception {

        // Construct URL
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the built-in default spec supplies the URL and interceptors.
        // Otherwise the first input's spec is cast to ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/v1/general/multi-page-layout";
        final HttpUrl.Builder urlBuilder = HttpUrl
                .parse(serverUrl + path)
                .newBuilder();
        final HttpUrl url = urlBuilder.build();

        // Construct body
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // The file part is always added under the form name "fileInput". configure has already
        // rejected a null or empty path, and Utils derives the part's filename and content from
        // that path.
        bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()), Utils.getRequestBody(nodeSettings.fileInput()));
        // Optional fields are added only when their enabled flag is set and are otherwise left out
        // of the form. For example, enabled with a value of 4 adds the part pagesPerSheet=4.
        if (nodeSettings.pagesPerSheetEnabled()) {
            bodyBuilder.addFormDataPart("pagesPerSheet", String.valueOf(nodeSettings.pagesPerSheet()));
        }
        if (nodeSettings.addBorderEnabled()) {
            // String.valueOf sends the boolean as the text "true" or "false".
            bodyBuilder.addFormDataPart("addBorder", String.valueOf(nodeSettings.addBorder()));
        }
        requestBody = bodyBuilder.build();

        // Construct request and client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec's interceptors go on first as application interceptors. Logging is added
        // as a network interceptor, so it logs the headers as actually sent, including any that
        // those interceptors add.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // The X-API-KEY value is masked in the logged headers, while the header itself is still
        // sent.
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // Upload
        exec.setProgress("Sending request");
        // The upload is given half of the node's progress range, so a full upload shows 0.5
        // overall.
        final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
        // The wrapper reports bytes written against the total length. Writing 2,000,000 of
        // 8,000,000 bytes sets the sub-progress to 0.25, which is 0.125 overall, and the
        // byte-count message is built only when asked for.
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
            uploadProgress.setProgress(
                    ((double) bytesWritten) / contentLength,
                    () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength));
        });
        requestBuilder.method("POST", requestBody);
        // The accept header and the mapper calls both use getResponseType, so the requested media
        // type matches what the mapper expects.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        // Execute call
        exec.setProgress("Receiving response");
        // Blocks until the server answers. On a network failure it throws IOException, which fails
        // the node.
        final Response response = call.execute();

        // Any non-2xx status becomes an IOException whose message carries the code and, if
        // present, the body text, such as "Encountered HTTP status 400: <body>".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper picked by the resultFormat setting reads the response and builds the table
        // that fills the first output.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The number of outputs follows the port layout given to the constructor: one with no
        // input, two when the input is passed through.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }

        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(
            final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {

        try {
            // Any validation error is replaced by one generic message, so the specific reason is
            // not shown here.
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper and response type that execute uses, so the
        // configured and actual tables agree.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }

        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    /**
     * The node keeps no internal state, so nothing is loaded or saved here.
     */
    @Override
    protected void loadInternals(
            final File nodeInternDir,
            final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(
            final File nodeInternDir,
            final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(
            final NodeSettingsWO settings) {

        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * No checks happen before loading. The checks run later in configure, through
     * nodeSettings.validateSettings.
     */
    @Override
    protected void validateSettings(
            final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(
            final NodeSettingsRO settings)
            throws InvalidSettingsException {

        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * The single media type used for both the accept header and the mapper.
     */
    private String getResponseType() {
        return "application/pdf";
    }
}
