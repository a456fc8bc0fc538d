/*
 * Sends a PUT to /project/{id} and turns the reply into a table. The server URL comes from the
 * optional config input port, the body is the JSON from the settings, and the mapper is the one
 * the settings select. configure validates the settings and reports the same output layout before
 * execution. Both methods branch on the number of input ports. With no input port they use
 * ConfigPortObjectSpec.DEFAULT and emit only the response table. With an input port they also
 * return that input as a second output.
 */
package com.bratavan.nodes.runner.operation.updateproject;

import com.bratavan.nodes.runner.Utils;
import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class UpdateProjectNodeModel extends WebUINodeModel<UpdateProjectNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateProjectNodeModel.class);

    protected UpdateProjectNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, UpdateProjectNodeSettings.class);
    }

    /**
     * Lets the caller fix the port layout; execute and configure adapt to whether an input port
     * exists.
     */
    protected UpdateProjectNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts, UpdateProjectNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final UpdateProjectNodeSettings modelSettings) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default connection settings apply. Otherwise the first input's
        // spec must be a ConfigPortObjectSpec, or the cast fails.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        final var serverUrl = configPortObjectSpec.getUrl();

        var path = "/project/{id}";
        // Puts the encoded ID into the template, so id "abc" gives "/project/abc". A null ID would
        // become the text "null" here; validateSettings in configure rejects null or empty IDs.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        // The path is joined by plain concatenation, so a server URL that ends in a slash yields a
        // double slash.
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        var url = urlBuilder.build();

        var body = RequestBody.create(new byte[0], null);

        body = RequestBody.create(
                modelSettings.body,
                MediaType.parse("application/json"));

        var clientBuilder = new OkHttpClient().newBuilder();
        // The config spec's interceptors are added first. Logging is added as a network
        // interceptor, so it sees the request as actually sent.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Logs full headers and bodies at debug level, but masks the value of the Authorization
        // header.
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        var client = clientBuilder.build();
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("PUT", body);
        requestBuilder.header("accept", modelSettings.getResponseType());
        var request = requestBuilder.build();
        var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the server responds or the call fails with an exception.
        var response = call.execute();

        // Any status outside 200–299 fails the node. For example, 404 with body "not found"
        // becomes "Encountered HTTP status 404: not found". An empty body leaves only the status
        // in the message.
        if (!response.isSuccessful()) {
            var statusCode = response.code();
            var errorMessage = "Encountered HTTP status " + statusCode;
            var responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                errorMessage += ": " + responseBody;
            }
            throw new IOException(errorMessage);
        }

        // Looked up again on every run from resultFormat, and throws if no mapper matches.
        final var responseTable = modelSettings.getResponseMapper()
                .getTable(exec, response, modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable };
        } else {
            // The input port object is returned unchanged as the second output.
            return new PortObject[] {responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final UpdateProjectNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Stops configuration with the first settings error, before any output spec is built.
        modelSettings.validateSettings();

        final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec };
        } else {
            // Matches execute's output order: response spec first, then the input spec.
            return new PortObjectSpec[] {responseSpec, inSpecs[0] };
        }
    }
}
