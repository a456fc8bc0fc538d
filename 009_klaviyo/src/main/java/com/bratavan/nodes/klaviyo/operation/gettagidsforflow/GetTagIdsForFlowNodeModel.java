/*
 * Fetches the tag ids linked to one flow with a single GET request and turns the reply into a
 * KNIME table. configure validates the settings and derives the output spec from the chosen
 * response mapper without any network traffic. execute builds the URL from the connection's base
 * URL and the encoded id, then sends the request through an OkHttp client that carries the
 * connection's interceptors plus a debug logger. It hands a successful response to the same
 * mapper. When the node has an input port, that connection object is passed through unchanged as a
 * second output.
 */
package com.bratavan.nodes.klaviyo.operation.gettagidsforflow;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.HttpUrl;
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

@SuppressWarnings({"restriction"})
class GetTagIdsForFlowNodeModel extends WebUINodeModel<GetTagIdsForFlowNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetTagIdsForFlowNodeModel.class);

    protected GetTagIdsForFlowNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetTagIdsForFlowNodeSettings.class);
    }

    protected GetTagIdsForFlowNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts, GetTagIdsForFlowNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetTagIdsForFlowNodeSettings modelSettings) throws Exception {
        // With no input port the built-in default connection is used; otherwise the spec of input
        // port 0 is cast to ConfigPortObjectSpec and supplies the base URL and interceptors.
        final var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inObjects[0].getSpec();
        final var serverUrl = configPortObjectSpec.getUrl();
        var path = "/api/flows/{id}/relationships/tags";
        // The id is encoded before it replaces the placeholder; validateSettings in configure
        // rejects a null or empty id.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        // Base URL and path are joined by plain concatenation, so a base URL ending in a slash
        // gives a double slash; text that is not a valid http or https URL makes parse return null
        // and newBuilder throw.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final var url = urlBuilder.build();
        // OkHttp rejects a non-null body for GET, so the body stays null.
        RequestBody requestBody = null;

        final var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(m -> LOGGER.debug(m));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Body-level logging writes headers and bodies to the debug log; the Authorization header
        // value is masked there.
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final var client = clientBuilder.build();

        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header and the mapper both use getResponseType, so the format requested
        // matches the format parsed.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final var request = requestBuilder.build();

        final var call = client.newCall(request);
        exec.setProgress("Receiving response");
        final var response = call.execute();
        // Any status outside 200–299 fails the node, e.g. a 404 with an error body yields
        // "Encountered HTTP status 404: " followed by that body; an empty body leaves just the
        // status.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status %d".formatted(response.code());
            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) message += ": %s".formatted(bodyString);
            throw new IOException(message);
        }
        final var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // The output count must match configure: the table alone, or the table followed by the
        // unchanged input connection.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        }
        return new PortObject[] {responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetTagIdsForFlowNodeSettings modelSettings) throws InvalidSettingsException {

        modelSettings.validateSettings();

        // Only the mapper and response type decide the spec, so it is known before any request is
        // made.
        final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        }
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }
}
