/*
 * Sends a PATCH request that updates one catalog item and turns the reply into an output table.
 * configure validates the settings and predicts the output spec from the chosen response mapper,
 * without any network call. execute builds the URL from the config spec's base URL and the encoded
 * id, sends the request through an OkHttp client that carries the config spec's interceptors plus
 * a debug logger, and maps a successful response to a table. When the node has an input port, its
 * config object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.klaviyo.operation.updatecatalogitem;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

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

// This class is the implementation of the model.
// WebUI node model implementation
class UpdateCatalogItemNodeModel extends WebUINodeModel<UpdateCatalogItemNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateCatalogItemNodeModel.class);

    protected UpdateCatalogItemNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, UpdateCatalogItemNodeSettings.class);
    }

    protected UpdateCatalogItemNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, UpdateCatalogItemNodeSettings.class);
    }

    /**
     * Runs one request per execution. Any status outside the success range ends the node with an
     * IOException instead of producing a table.
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final UpdateCatalogItemNodeSettings modelSettings) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // Without a config input port, fall back to the default configuration
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // The first input must carry a ConfigPortObjectSpec, because its spec supplies both
            // the base URL and the interceptors.
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final var serverUrl = configPortObjectSpec.getUrl();
        var path = "/api/catalog-items/{id}";
        // The id is encoded as a path segment before it replaces the placeholder; for example, id
        // "abc" gives "/api/catalog-items/abc". String.valueOf would turn a null id into the text
        // "null", but configure has already rejected a null id.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final var url = urlBuilder.build();
        // The body setting is sent as JSON. OkHttp rejects PATCH without a request body, so an
        // empty body with no content type is supplied when it is null.
        final var requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], (MediaType) null);
        final var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(
                logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level logs the headers and bodies of both the request and the response, with the
        // Authorization value hidden in the log output.
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final var client = clientBuilder.build();
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("PATCH", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        // The revision header carries the Revision setting as typed, alongside the fixed accept
        // type.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final var request = requestBuilder.build();
        final var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives, and a network failure surfaces here as an
        // IOException.
        final var response = call.execute();

        // isSuccessful covers codes 200 to 299. For a 404 with body "{...}", the message is
        // "Encountered HTTP status 404: {...}"; with an empty body, it ends after the code.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }

        final var responseTable = modelSettings.getResponseMapper().getTable(exec, response,
                modelSettings.getResponseType());
        // The output order must match configure: the response table first, then the unchanged
        // config object.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final UpdateCatalogItemNodeSettings modelSettings) throws InvalidSettingsException {
        // Failing here blocks execution, so execute can rely on id, revision and resultFormat
        // being non-empty.
        modelSettings.validateSettings();

        final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
}
