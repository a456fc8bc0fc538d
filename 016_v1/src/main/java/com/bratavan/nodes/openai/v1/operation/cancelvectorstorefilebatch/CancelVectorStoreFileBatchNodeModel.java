/*
 * Runs the cancel request for a vector-store file batch as a node: configure validates the
 * settings and reports the output table spec, and execute sends one POST to
 * /vector_stores/{vector_store_id}/file_batches/{batch_id}/cancel with an OpenAI-Beta header and
 * maps the JSON reply to a table. The server URL and interceptors come from the config port when
 * there is one, otherwise from ConfigPortObjectSpec.DEFAULT. Settings are loaded by
 * loadValidatedSettingsFrom and read by configure and execute. With an input port, the config
 * object is also passed through unchanged.
 */
package com.bratavan.nodes.openai.v1.operation.cancelvectorstorefilebatch;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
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

class CancelVectorStoreFileBatchNodeModel extends NodeModel {
    private static final NodeLogger LOGGER =
        NodeLogger.getLogger(CancelVectorStoreFileBatchNodeModel.class);

    private final CancelVectorStoreFileBatchNodeSettings nodeSettings =
        new CancelVectorStoreFileBatchNodeSettings();

    protected CancelVectorStoreFileBatchNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec)
            throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // The port count decides where the config comes from: no input port means the default
        // config, otherwise port 0 must hold a ConfigPortObjectSpec or the cast fails.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/vector_stores/{vector_store_id}/file_batches/{batch_id}/cancel";

        // Each id is encoded as one path segment and substituted in turn. For example, store vs_1
        // and batch b_2 give /vector_stores/vs_1/file_batches/b_2/cancel, which is appended to the
        // server URL unchanged.
        path = path.replace("{vector_store_id}",
            Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.vectorStoreId())));

        path = path.replace("{batch_id}",
            Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.batchId())));

        // create path and map variables
        final HttpUrl.Builder urlBuilder =
            HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        // create endpoint operation request
        final RequestBody requestBody =
            RequestBody.create(new byte[0], null);

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // Config-provided interceptors are added before the logging network interceptor. That
        // interceptor writes headers and bodies to the debug log and masks the Authorization
        // value.
        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);

        requestBuilder.header("accept", getResponseType());
        // The beta value chosen in the dialog is sent as the OpenAI-Beta header alongside the
        // accept header.
        requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));

        final Request request = requestBuilder.build();

        final Call call =
            client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // Any non-2xx status becomes an IOException with the code and, when there is one, the body
        // text. For example, a 409 with a body gives "Encountered HTTP status 409: " followed by
        // that body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();

            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper resolved from the stored result format turns the successful response into the
        // output table.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
                .getTable(exec, response, getResponseType());

        // The number of outputs follows the number of inputs: the table alone, or the table plus
        // the config port object passed on as received.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        // Whatever check fails, the user sees one generic prompt, so the missing field is not
        // named here.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec comes from the same mapper and response type that execute uses, so the declared
        // columns match the table it produces.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper()
                .getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to load
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to save
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings)
            throws InvalidSettingsException {
        // settings are checked in configure
    }

    /**
     * Loads without checks, so empty ids stay stored until configure rejects them.
     */
    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to reset
    }

    /**
     * The single response type feeds the accept header, table building and spec creation, keeping
     * them aligned.
     */
    private String getResponseType() {
        return "application/json";
    }
}
