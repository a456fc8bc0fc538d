/*
 * Sends one or more files and an optional JSON text to the server's pipeline handle-data endpoint
 * as a multipart POST, then turns the reply into a table. execute builds the form body from the
 * settings and wraps it to report upload progress. It sends the body with a client that carries
 * the configuration's interceptors and a header-level logger, and passes a successful response to
 * the mapper chosen in the settings. configure validates the same settings and derives the output
 * spec from that mapper. The incoming configuration is forwarded as a second output.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.handledata;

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

class HandleDataNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(HandleDataNodeModel.class);

    private final HandleDataNodeSettings nodeSettings = new HandleDataNodeSettings();

    protected HandleDataNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // The default configuration applies only when there is no input port. Otherwise the spec
        // of input 0 supplies the URL and interceptors.
        if(getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        // URL
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/v1/pipeline/handleData";
        final HttpUrl.Builder urlBuilder = HttpUrl.parse("" + serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);

        final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // Each entry of fileInput becomes its own part, all under the same field name fileInput
        // and in array order, so three paths give three parts.
        Arrays.stream(this.nodeSettings.fileInput()).forEach(value -> bodyBuilder.addFormDataPart("fileInput", Utils.getFilename(String.valueOf(value)), Utils.getRequestBodyRTE(String.valueOf(value))));
        // The json part is sent only when the checkbox was ticked, whatever text is stored.
        if(this.nodeSettings.jsonEnabled()) {
            bodyBuilder.addFormDataPart("json", String.valueOf(this.nodeSettings.json()));
        }
        requestBody = bodyBuilder.build();

        // create HTTP client
        final OkHttpClient.Builder clientBuilder = (new OkHttpClient()).newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // log requests and responses
        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(LOGGER::debug);
        // Header level logs the request and response lines and headers but no bodies, so uploaded
        // file bytes stay out of the debug log. The API key value is redacted.
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        logging.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(logging);

        final OkHttpClient client = clientBuilder.build();

        // build POST request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        // The upload takes half of the node's progress range: with 5 MB of 10 MB written, the
        // sub-monitor shows 0.5 and the node about 0.25.
        final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
        // Wrapping happens after the multipart body is complete and before it is attached to the
        // request, so the counted bytes are those the request writes.
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
            // The message is built lazily through a supplier and shows bytes written against the
            // total length.
            uploadProgress.setProgress((double)bytesWritten / contentLength, () -> {
                return Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength);
            });
        });

        requestBuilder.method("POST", requestBody);
        String responseType = getResponseType();
        requestBuilder.header("accept", responseType);
        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);
        // get response
        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // handle HTTP errors
        if(!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if(bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The response is read only after the status check has passed, and the mapper receives the
        // same type that was sent in the accept header.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, responseType);
        if(getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch(final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if(getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {}

    private String getResponseType() {
        return "*/*";
    }
}
