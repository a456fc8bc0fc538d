/*
 * Runs the OCR operation by posting the configured file, plus any enabled options, as a multipart
 * form to the server's OCR path and turning the response into a table with the chosen response
 * mapper. The server comes from the spec of an optional config input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port. When that port exists, its object
 * is passed through as a second output, and configure mirrors this with the specs. Settings move
 * through loadValidatedSettingsFrom and saveSettingsTo into a private settings object, and the
 * node keeps no internals.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdfwithocr;

import com.bratavan.nodes.stirlingpdf.v1.CountingRequestBody;
import com.bratavan.nodes.stirlingpdf.v1.Utils;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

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

class ProcessPdfWithOCRNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ProcessPdfWithOCRNodeModel.class);

    private final ProcessPdfWithOCRNodeSettings nodeSettings = new ProcessPdfWithOCRNodeSettings();

    protected ProcessPdfWithOCRNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // Determine the server URL
        final ConfigPortObjectSpec configPortObjectSpec;
        // Zero input ports means the node was built without a config port.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/v1/misc/ocr-pdf";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();
        RequestBody requestBody = RequestBody.create(new byte[]{}, null);

        {
            final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
            bodyBuilder.setType(MultipartBody.FORM);

            // The file part is always sent under the form name "fileInput"; its filename and body
            // come from Utils, based on the stored path.
            bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(nodeSettings.fileInput()),
                    Utils.getRequestBody(nodeSettings.fileInput()));
            // Each enabled option adds form parts, and disabled ones are left out. Languages
            // repeats the "languages" part once per element, e.g. {"eng","deu"} gives two parts,
            // and a null element is sent as the text "null".
            if (nodeSettings.languagesEnabled()) {
                Arrays.stream(nodeSettings.languages()).forEach(value -> bodyBuilder.addFormDataPart("languages", String.valueOf(value)));
            }
            if (nodeSettings.ocrTypeEnabled()) {
                bodyBuilder.addFormDataPart("ocrType", String.valueOf(nodeSettings.ocrType()));
            }
            if (nodeSettings.ocrRenderTypeEnabled()) {
                bodyBuilder.addFormDataPart("ocrRenderType", String.valueOf(nodeSettings.ocrRenderType()));
            }

            requestBody = bodyBuilder.build();
        }

        // A new client is built on each execution; the config spec adds its own interceptors
        // first.
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // HEADERS level logs request and response headers, but not bodies, to the debug log, with
        // the X-API-KEY value redacted.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // Upload takes half of the node's progress; the callback reports
        // bytesWritten/contentLength, so 5 MB of 10 MB gives 0.5 of the sub-progress, or 0.25
        // overall.
        final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
            uploadProgress.setProgress((double)bytesWritten/contentLength, () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength));
        });
        requestBuilder.method("POST", requestBody);
        // The accept header and the mapper below both use getResponseType, so they always agree on
        // the media type.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response headers arrive; the mapper reads the body afterwards.
        final Response response = call.execute();
        // Any status outside 200–299 fails the node with the status code, plus the response body
        // text when it is non-empty.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && ! bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // Output order matches configure: the response table first, then the passed-through config
        // port object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message that asks the user to
        // configure the node.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // Builds the output spec in advance from the same mapper and media type that execute uses.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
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
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * One fixed media type, used for the accept header and to choose how the mapper reads the
     * response.
     */
    private String getResponseType() {
        return "application/pdf";
    }
}
