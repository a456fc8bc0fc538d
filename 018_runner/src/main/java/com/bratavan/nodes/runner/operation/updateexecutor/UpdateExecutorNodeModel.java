/*
 * Sends a PUT request to /executor/{id} with the configured JSON body and turns the response into
 * a table. The server URL and any extra request interceptors come from the spec of an optional
 * configuration input port, or from ConfigPortObjectSpec.DEFAULT when the node has no input.
 * configure validates the settings and declares the output spec from the chosen response mapper,
 * so downstream nodes see the columns before execution. A non-success HTTP status becomes an
 * IOException. When an input port exists, its object is passed through as a second output in both
 * configure and execute.
 */
package com.bratavan.nodes.runner.operation.updateexecutor;

import com.bratavan.nodes.runner.Utils;
import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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

class UpdateExecutorNodeModel extends WebUINodeModel<UpdateExecutorNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateExecutorNodeModel.class);

    /**
     * Builds the model from a web UI node configuration, binding it to its settings class.
     */
    protected UpdateExecutorNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, UpdateExecutorNodeSettings.class);
    }

    /**
     * Builds the model from explicit port types. The number of input ports chosen here decides
     * between the default configuration and the input spec in execute and configure.
     */
    protected UpdateExecutorNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, UpdateExecutorNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final UpdateExecutorNodeSettings modelSettings) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the built-in default configuration supplies the URL and
        // interceptors. Otherwise the first input's spec must be a ConfigPortObjectSpec, or the
        // cast fails.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/executor/{id}";
        // Percent-encodes the ID so that characters such as a slash cannot change the path.
        // String.valueOf turns a null ID into the text "null".
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[] {}, null);
        // Sends the body text exactly as entered, labelled as application/json.
        requestBody = RequestBody.create(modelSettings.body, MediaType.parse("application/json"));

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration adds its interceptors first, so its behaviour applies before the
        // logging set up below.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Add interceptor to print request and response to log
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // At BODY level, request and response headers and bodies go to the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Keeps the Authorization value out of the log while still logging the other headers.
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it logs the request as it actually goes out.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // Prepare the request
        exec.setProgress("Sending request");
        requestBuilder.method("PUT", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the response arrives.
        final Response response = call.execute();
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            // Reads the error body once so it can be added to the exception message. An empty body
            // leaves only the status code.
            var bodyString = response.body().string();

            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }

            throw new IOException(message);
        }

        // The mapper picked by resultFormat consumes the response and builds the output table.
        BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
                modelSettings.getResponseType());

        // The output count follows the input count, matching what configure declared.
        if (this.getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };

        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final UpdateExecutorNodeSettings modelSettings) throws InvalidSettingsException {

        // Validating first means bad settings stop the node at configuration time, before any
        // request is made.
        modelSettings.validateSettings();

        // The mapper gives the table spec from the response type alone, without a response.
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

}
