/*
 * Sends one heartbeat for an executor and turns the reply into a table. execute builds a PUT to
 * the server URL plus "/executor/{id}/heartbeat" with an empty body, then hands the response to
 * the mapper chosen in the settings. The server URL and HTTP interceptors come from the input
 * config port spec when the node has an input port, otherwise from ConfigPortObjectSpec.DEFAULT.
 * configure and execute both use the input port count to pick the outputs: the response table
 * first, then the input config passed through unchanged when there is one.
 */
package com.bratavan.nodes.runner.operation.sendheartbeat;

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

class SendHeartbeatNodeModel extends WebUINodeModel<SendHeartbeatNodeSettings> {

    /**
     * Receives the HTTP exchange written by the logging interceptor built in execute, at debug
     * level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(SendHeartbeatNodeModel.class);

    protected SendHeartbeatNodeModel(final WebUINodeConfiguration config) {
        super(config, SendHeartbeatNodeSettings.class);
    }

    /**
     * Takes explicit port types instead of a web UI configuration; like the other constructor, it
     * binds the settings class that execute and configure receive.
     */
    protected SendHeartbeatNodeModel(PortType[] inPortTypes, PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, SendHeartbeatNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
                                   final SendHeartbeatNodeSettings modelSettings) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port there is no spec to read, so the default config supplies the URL and
        // interceptors.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/executor/{id}/heartbeat";
        // The id is encoded as one path segment, so the id "abc" gives "/executor/abc/heartbeat",
        // which is appended directly to the server URL.
        path = path.replace("{id}",
                Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();
        // OkHttp needs a body for a PUT, so an empty one without a content type is sent.
        final RequestBody body = RequestBody.create(new byte[0], null);

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor messageLogging =
                new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        messageLogging
                .setLevel(HttpLoggingInterceptor.Level.BODY);
        // The Authorization header value is hidden in the log, because BODY level would otherwise
        // print every header.
        messageLogging.redactHeader("Authorization");
        // Added as a network interceptor after the config's own interceptors, so the log shows the
        // request as it goes out.
        clientBuilder.addNetworkInterceptor(messageLogging);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("PUT", body);
        requestBuilder.header("accept", modelSettings.getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any status outside 200–299 fails the node. A 404 with body "not found" gives
        // "Encountered HTTP status 404: not found"; an empty body leaves only the status part.
        if (!response.isSuccessful()) {
            // throw exception for error response
            String error = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                error += (": " + bodyString);
            }
            throw new IOException(error);
        }

        final BufferedDataTable responseTable =
                modelSettings.getResponseMapper().getTable(exec, response,
                        modelSettings.getResponseType());
        // Output order must match configure: the response table at index 0, and the forwarded
        // input config at index 1.
        if (this.getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
                                         final SendHeartbeatNodeSettings modelSettings) throws InvalidSettingsException {
        // A missing ID or format is reported during configuration, before any request is made.
        modelSettings.validateSettings();
        // The spec depends only on the chosen mapper and the JSON response type, so it is known
        // without contacting the server.
        final DataTableSpec responseSpec =
                modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }
}
