/*
 * Runs the image-variation call: it sends a multipart POST to the configured base URL plus
 * "/images/variations" and turns the JSON reply into an output table. The endpoint URL and the
 * client interceptors come from a `ConfigPortObjectSpec`, taken either from the first input port
 * or from a default when the node has no inputs. The image part is always sent, while every other
 * form field is added only when its enabled flag is set. `configure` and `execute` ask the same
 * response mapper for the spec and for the table, using the same content type. When there is an
 * input port, its object is passed through as a second output.
 */
package com.bratavan.nodes.openai.v1.operation.createimagevariation;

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

class CreateImageVariationNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateImageVariationNodeModel.class);

    private final CreateImageVariationNodeSettings nodeSettings = new CreateImageVariationNodeSettings();

    protected CreateImageVariationNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // A node built with zero input ports reads `ConfigPortObjectSpec.DEFAULT`; otherwise the
        // first input port object supplies the URL and the interceptors.
        ConfigPortObjectSpec spec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        // create request
        String url = spec.getUrl();
        String operationPath = "/images/variations";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url + operationPath).newBuilder();
        HttpUrl httpUrl = urlBuilder.build();
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        var bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // The filename and the body come from the stored image value, so the upload is read at
        // execution time, not when the node is configured.
        bodyBuilder.addFormDataPart("image", Utils.getFilename(nodeSettings.image()), Utils.getRequestBody(nodeSettings.image()));
        if (nodeSettings.modelEnabled()) {
            bodyBuilder.addFormDataPart("model", String.valueOf(nodeSettings.model()));
        }
        if (nodeSettings.nEnabled()) {
            bodyBuilder.addFormDataPart("n", String.valueOf(nodeSettings.n()));
        }
        if (nodeSettings.responseFormatEnabled()) {
            bodyBuilder.addFormDataPart("response_format", String.valueOf(nodeSettings.responseFormat()));
        }
        if (nodeSettings.sizeEnabled()) {
            bodyBuilder.addFormDataPart("size", String.valueOf(nodeSettings.size()));
        }
        if (nodeSettings.userEnabled()) {
            bodyBuilder.addFormDataPart("user", String.valueOf(nodeSettings.user()));
        }
        requestBody = bodyBuilder.build();
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        spec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // `HEADERS` logs request and response lines and headers but not bodies, so the multipart
        // image data never reaches the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        // A network interceptor runs after the application interceptors added by
        // `spec.addInterceptors`. It therefore logs the headers those interceptors set, which is
        // why the `Authorization` header is redacted first.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(httpUrl);
        exec.setProgress("Sending request");
        // The upload fills half of the node's progress bar. For example, 2,000,000 of 4,000,000
        // bytes written sets the sub-monitor to 0.5, which is 0.25 overall.
        ExecutionMonitor uploadMonitor = exec.createSubProgress(0.5);
        requestBody = new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
            uploadMonitor.setProgress((double) bytesWritten / contentLength, () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength));
        });
        requestBuilder.method("POST", requestBody);
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        // submit request
        Call call = client.newCall(request);
        Response response;
        exec.setProgress("Receiving response");
        // `execute` blocks until the response arrives. An I/O failure surfaces here as an
        // exception from `execute`.
        response = call.execute();
        // handle response
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }
            throw new IOException(message);
        }
        // The mapper receives the same content type that `configure` passed to `getSpec`, so the
        // table built here matches the spec announced before execution.
        var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        return getNrInPorts() == 0 ?
                new PortObject[]{responseTable}
                // forward data of the first data input port
                : new PortObject[]{responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        return getNrInPorts() == 0 ?
                new PortObjectSpec[]{responseSpec}
                // forward data of the first data input port
                : new PortObjectSpec[]{responseSpec, inSpecs[0]};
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
     * One content type serves as both the `accept` header and the format handed to the response
     * mapper.
     */
    private String getResponseType() {
        return "application/json";
    }

}
