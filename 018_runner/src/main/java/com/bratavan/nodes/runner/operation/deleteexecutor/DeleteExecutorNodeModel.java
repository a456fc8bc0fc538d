/*
 * Deletes one executor on the server by sending an HTTP DELETE to /executor/ plus the encoded id,
 * then maps the reply into a KNIME table. The server base URL and extra client interceptors come
 * from a ConfigPortObjectSpec, taken from the first input port or from
 * ConfigPortObjectSpec.DEFAULT when the node has no inputs. configure validates settings and
 * predicts the output specs, and execute must produce outputs of the same shape. An incoming
 * config object is forwarded unchanged as a second output.
 */
package com.bratavan.nodes.runner.operation.deleteexecutor;

import com.bratavan.nodes.runner.Utils;
import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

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
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

/**
 * This is the model implementation of DeleteExecutor. Deletes an executor.
 */
class DeleteExecutorNodeModel extends WebUINodeModel<DeleteExecutorNodeSettings> {

    /**
     * Receives the OkHttp logging output at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteExecutorNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected DeleteExecutorNodeModel(final WebUINodeConfiguration specification) {
        super(specification, DeleteExecutorNodeSettings.class);
    }

    /**
     * Passing an empty inPortTypes array here switches both execute and configure to the default
     * config and a single table output.
     */
    protected DeleteExecutorNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, DeleteExecutorNodeSettings.class);
    }

    @SuppressWarnings("resource")
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
        final DeleteExecutorNodeSettings modelSettings) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {

            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;

        } else {

            // Only the spec of the input object is used, for its URL and interceptors; the object
            // itself is forwarded at the end.
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();

        }

        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/executor/{id}";

        // String.valueOf would turn a null id into the text null, but configure's validateSettings
        // rejects a null id before execute can run.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        // Plain concatenation means the base URL must not already end in the path. For example, a
        // base ending in /executor would yield /executor/executor/ followed by the id.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Parameters
        final HttpUrl url = urlBuilder.build();

        // Body parameters
        RequestBody requestBody = null;

        // A fresh client is built on every execution, so interceptors from one run never carry
        // over to the next.
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        configPortObjectSpec.addInterceptors(clientBuilder);

        // Set logging level
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        // Logs full headers and bodies, with the Authorization value replaced, and runs after any
        // application interceptors that the config spec added.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);

        exec.setProgress("Sending request");

        // DELETE accepts the null body; OkHttp then sends no request content.
        requestBuilder.method("DELETE", requestBody);
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        // Executes synchronously on the node's thread. Network failures throw IOException here,
        // before any status check.
        final Response response = call.execute();

        // A 500 with an empty body produces the message "Encountered HTTP status 500". A non-empty
        // body is appended after a colon.
        if (!response.isSuccessful()) {

            String message = "Encountered HTTP status " + response.code();

            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {

                message += ": " + bodyString;

            }

            throw new IOException(message);

        }

        // Only a successful response reaches the mapper chosen by resultFormat.
        final BufferedDataTable responseTable =
            modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        if (getNrInPorts() == 0) {

            return new PortObject[] {responseTable};

        }

        return new PortObject[] {responseTable, inObjects[0]};

    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
        final DeleteExecutorNodeSettings modelSettings) throws InvalidSettingsException {

        // Fails configuration for a missing id or format, so execute never runs with them.
        modelSettings.validateSettings();

        final DataTableSpec responseSpec =
            modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {

            return new PortObjectSpec[] {responseSpec};

        }

        // The order here must match execute's return: the response table spec first, then the
        // input's config spec unchanged.
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};

    }

}
