/*
 * Runs one HTTP call per execution: it posts the configured PDF as a multipart form to the
 * server's decompress endpoint and turns the response into the node's output table. The server URL
 * and any extra interceptors come from the optional config input port, or from a default spec when
 * the node has no input port. Settings arrive through loadValidatedSettingsFrom and leave through
 * saveSettingsTo. configure must pass validation before execute runs, and it predicts the output
 * spec from the same mapper and accept type that execution uses. When a config port exists, it is
 * passed through unchanged as a second output.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.decompresspdf;

import com.bratavan.nodes.stirlingpdf.v1.CountingRequestBody;
import com.bratavan.nodes.stirlingpdf.v1.Utils;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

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

class DecompressPdfNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DecompressPdfNodeModel.class);
    private final DecompressPdfNodeSettings nodeSettings = new DecompressPdfNodeSettings();

    protected DecompressPdfNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // With no input ports the default config is used; otherwise port 0 must carry a
        // ConfigPortObjectSpec, and the cast fails for any other spec type.
        ConfigPortObjectSpec configPortObjectSpec = this.getNrInPorts() == 0
                ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();

        var serverUrl = configPortObjectSpec.getUrl();

        var path = "/api/v1/misc/decompress-pdf";

        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // there are no query parameters to add to URL


        var url = urlBuilder.build();

        // The multipart body built below replaces this value before the request is created.
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        var bodyBuilder = new MultipartBody.Builder();

        // add body element: fileInput
        {
            // FORM gives the body the multipart/form-data encoding that a file upload needs.
            bodyBuilder.setType(MultipartBody.FORM);
            // The part is named "fileInput" and carries the file's name and contents, both derived
            // from the configured path.
            bodyBuilder.addFormDataPart("fileInput",
                    Utils.getFilename(nodeSettings.fileInput()),
                    Utils.getRequestBody(nodeSettings.fileInput()));
        }

        requestBody = bodyBuilder.build();

        var clientBuilder = new OkHttpClient().newBuilder();

        // Lets the config spec register its own interceptors on the builder before the client is
        // built.
        configPortObjectSpec.addInterceptors(clientBuilder);

        var loggingInterceptor = new HttpLoggingInterceptor(
                // send log entries to NodeLogger at debug level
                message -> LOGGER.debug(message));

        // log headers
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // Any X-API-KEY header shows up redacted in the debug log instead of showing its value.
        loggingInterceptor.redactHeader("X-API-KEY");

        // intercept request after headers have been added
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        var client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // Upload reporting gets half of the node's progress range.
        final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
        // Wraps the body so that each write reports bytes sent against the total. For example, 2.5
        // MB written out of 5 MB sets the sub-progress to 0.5, which is 0.25 of the whole node.
        // The message supplier formats both counts only when the message is requested.
        requestBody = new CountingRequestBody(requestBody,
                (bytesWritten, contentLength) -> {
                    uploadProgress.setProgress((double) bytesWritten / contentLength,
                            () -> Utils.humanReadableByteCountSI(bytesWritten) + " / "
                                    + Utils.humanReadableByteCountSI(contentLength));
                });

        requestBuilder.method("POST", requestBody);

        // configure uses the same accept value, so the spec it predicts matches what execution
        // produces.
        var responseType = getResponseType();
        requestBuilder.header("accept", responseType);

        var request = requestBuilder.build();

        var call = client.newCall(request);

        exec.setProgress("Receiving response");

        // Blocks until the server answers; a network failure surfaces as an IOException.
        var response = call.execute();

        // A non-2xx status fails the node with a message such as "Encountered HTTP status 400: "
        // followed by the body text, when that text is non-empty.
        if (!response.isSuccessful()) {
            var errorMessage = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                errorMessage += ": " + bodyString;
            }
            throw new IOException(errorMessage);
        }

        // The mapper chosen by the stored result format builds the output table from the response.
        var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, responseType);

        // The number of outputs follows the number of inputs: one table alone, or the table plus
        // the forwarded config port object.
        if (this.getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException exception) {
            // Every validation failure is replaced by one generic message, so the specific missing
            // field is not named here.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec comes from the mapper and accept type alone, without contacting the
        // server.
        final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // No internal state
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // No internal state
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // not implemented
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        // Copies the stored values into the settings object that configure and execute read.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // No internal state
    }

    private String getResponseType() {
        // Accepts any media type in the response.
        return "*/*";
    }
}
