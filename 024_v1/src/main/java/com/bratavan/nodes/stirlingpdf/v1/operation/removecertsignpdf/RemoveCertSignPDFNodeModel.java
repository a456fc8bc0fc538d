/*
 * Runs the node by POSTing the configured file as the multipart field "fileInput" to the server's
 * /api/v1/security/remove-cert-sign endpoint. The PDF reply is turned into an output table by the
 * chosen response mapper. The server URL and extra interceptors come from an optional config input
 * port, or from ConfigPortObjectSpec.DEFAULT when the node has no input port. When that port
 * exists, its object is passed through as a second output. configure derives the output specs with
 * the same branch, so the port layout it announces matches what execute returns.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.removecertsignpdf;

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

class RemoveCertSignPDFNodeModel extends NodeModel {

    /**
     * HTTP header lines from the logging interceptor are written here at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(RemoveCertSignPDFNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute.
     */
    private final RemoveCertSignPDFNodeSettings nodeSettings = new RemoveCertSignPDFNodeSettings();

    protected RemoveCertSignPDFNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port there is no config object to read, so the built-in default config
        // supplies the URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // create url
        final var serverUrl = configPortObjectSpec.getUrl();
        final var path = "/api/v1/security/remove-cert-sign";
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        // add input params
        RequestBody requestBody = RequestBody.create(new byte[0], null);

        {
            final var bodyBuilder = new MultipartBody.Builder();
            bodyBuilder.setType(MultipartBody.FORM);
            // The part's filename and byte content are both derived by Utils from the single
            // stored path.
            bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()),
                    Utils.getRequestBody(nodeSettings.fileInput()));
            requestBody = bodyBuilder.build();
        }

        // create connection builder
        final var clientBuilder = new OkHttpClient().newBuilder();

        // The config port adds its own interceptors first, and the logging interceptor is added
        // after them.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final var loggingInterceptor = new HttpLoggingInterceptor(message -> {
            LOGGER.debug(message);
        });
        // HEADERS level logs request and response lines and headers but no bodies, so the file
        // bytes never reach the log, and the X-API-KEY value is masked.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        // As a network interceptor it logs the headers as actually sent on the wire.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final var client = clientBuilder.build();

        // create request builder
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // Monitor progress while uploading
        exec.setProgress("Sending request");
        // Upload gets the first half of the node's progress. For example, 5 MB written of 10 MB
        // gives 0.5 of the sub-progress, or 0.25 overall.
        final var uploadProgress = exec.createSubProgress(0.5);
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
            uploadProgress.setProgress((double) bytesWritten / contentLength,
                    () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength));
        });
        // The counting wrapper must be the body that is sent, or the progress callback never
        // fires.
        requestBuilder.method("POST", requestBody);

        // The same media type goes to the response mapper below and to getSpec in configure.
        requestBuilder.header("accept", getResponseType());

        // create request
        final var request = requestBuilder.build();

        // receive response
        final var call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the server answers; any network failure surfaces as an exception from
        // execute.
        final var response = call.execute();

        if (response.isSuccessful()) {
            // The mapper reads the response body into a table for the PDF type.
            final var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
            if (getNrInPorts() == 0) {
                return new PortObject[] { responseTable };
            } else {
                // Passing the config object through lets downstream nodes reuse the same server
                // settings.
                return new PortObject[] { responseTable, inObjects[0] };
            }
        } else {
            // A non-2xx reply fails the node with the status and body text, for example
            // "Encountered HTTP status 500: <body>".
            var message = "Encountered HTTP status " + response.code();
            String responseBody =  response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                message += ": " + responseBody;
            }
            throw new IOException(message);
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        try {
            // Any validation failure is replaced by one generic message, so the specific field
            // message is not shown at configure time.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper and response type that execute uses.
        final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {

    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {

    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        // Settings are stored without prior checking, because validateSettings here accepts
        // anything; the checks run in configure.
        nodeSettings.loadSettingsFrom(settings);

    }

    @Override
    protected void reset() {
    }

    /**
     * One fixed media type, shared by configure and execute.
     */
    private String getResponseType() {
        return "application/pdf";
    }

}
