/*
 * Uploads a configured local file to the "/files" endpoint of a server URL as a multipart form
 * POST, and turns the JSON response into a table. The URL and any extra client interceptors come
 * from a ConfigPortObjectSpec on the optional first input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input ports. configure validates the
 * CreateFileNodeSettings and derives the output spec from the chosen ResponseMapper. execute
 * builds the request, reports upload progress, and hands the response to that same mapper. When an
 * input port exists, its object is passed through unchanged as a second output.
 */
package com.bratavan.nodes.openai.v1.operation.createfile;

import com.bratavan.nodes.openai.v1.CountingRequestBody;
import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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

class CreateFileNodeModel extends NodeModel {

    protected CreateFileNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateFileNodeModel.class);

    private final CreateFileNodeSettings nodeSettings = new CreateFileNodeSettings();

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // With no input ports, inObjects is never read; otherwise port 0 must carry a
        // ConfigPortObjectSpec or the cast fails.
        ConfigPortObjectSpec portObjectSpec =
            getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inObjects[0].getSpec();
        String serverUrl = portObjectSpec.getUrl();

        String path = "/files";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();
        RequestBody body = RequestBody.create(new byte[] {}, null);

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // The form has two parts. The "file" part takes its name and body from Utils, based on the
        // stored path. The "purpose" part holds the chosen purpose string, such as "assistants".
        bodyBuilder.addFormDataPart("file", Utils.getFilename(nodeSettings.file()),
            Utils.getRequestBody(nodeSettings.file()));
        bodyBuilder.addFormDataPart("purpose", String.valueOf(nodeSettings.purpose()));
        body = bodyBuilder.build();

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        portObjectSpec.addInterceptors(clientBuilder);

        // request logging
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // Logs request and response headers, but not bodies, at debug level, with the
        // Authorization header value redacted.
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        logging.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(logging);

        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // Upload progress uses a sub-monitor covering half of the node's progress range. The
        // wrapper's callback reports bytesWritten / contentLength, so 5 MB written of 10 MB sets
        // the sub-monitor to 0.5, a quarter of the whole.
        ExecutionMonitor progress = exec.createSubProgress(0.5);
        body = new CountingRequestBody(body, (bytesWritten, contentLength) -> progress
            .setProgress((double)bytesWritten / contentLength,
                () -> Utils.humanReadableByteCountSI(bytesWritten) + " / "
                    + Utils.humanReadableByteCountSI(contentLength)));
        requestBuilder.method("POST", body);
        // The accept header and the mapper's table building both use getResponseType, so the
        // requested and the parsed formats agree.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the server answers; the progress callback above fires while this call
        // writes the request body.
        Response response = call.execute();

        // Any status outside 200–299 becomes an IOException carrying the code plus the response
        // body text when it is non-empty, e.g. "Encountered HTTP status 400: " followed by the
        // body.
        if (!response.isSuccessful()) {
            String msg = "Encountered HTTP status " + response.code();
            String responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                msg += ": " + responseBody;
            }
            throw new IOException(msg);
        }

        BufferedDataTable respTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        return getNrInPorts() == 0 ? new PortObject[]{respTable} : new PortObject[]{respTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by one generic message, so an unconfigured node
            // asks to be configured instead of naming a single field.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper and response type that execute uses, so the
        // configured spec matches the table produced later.
        DataTableSpec tableSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        return getNrInPorts() == 0 ? new PortObjectSpec[]{tableSpec} : new PortObjectSpec[]{tableSpec, inSpecs[0]};
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // NO-OP
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // NO-OP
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
        // validateSettings accepts everything, so values arrive here unchecked; absent keys fall
        // back to the defaults in CreateFileNodeSettings.loadSettingsFrom.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // NO-OP
    }

    // operation specific
    private String getResponseType() {
        // Fixed to JSON; this one value feeds both the accept header and the mapper's spec and
        // table building.
        return "application/json";
    }
}
