/*
 * Sends one POST request to the segments relationship path of the tag named by the Id setting,
 * then turns the reply into a KNIME table. Both configure and execute branch on getNrInPorts. With
 * no input port, the default ConfigPortObjectSpec supplies the server URL and interceptors.
 * Otherwise the first input's spec supplies them, and that input object is passed through as a
 * second output. The id, body and revision come from TagSegmentsNodeSettings. Its selected
 * response mapper builds the output spec in configure and the table in execute.
 */
package com.bratavan.nodes.klaviyo.operation.tagsegments;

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

class TagSegmentsNodeModel extends WebUINodeModel<TagSegmentsNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(TagSegmentsNodeModel.class);

    protected TagSegmentsNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, TagSegmentsNodeSettings.class);
    }

    protected TagSegmentsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, TagSegmentsNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final TagSegmentsNodeSettings modelSettings) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the built-in default spec supplies the server URL. Otherwise the
        // first input must hold a ConfigPortObjectSpec, or the cast fails.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        var serverUrl = configPortObjectSpec.getUrl();
        var path = "/api/tags/{id}/relationships/segments";

        // The id goes through Utils.encodeUrlPathComponent before it replaces the placeholder.
        // String.valueOf would turn a null id into the text "null", but validateSettings in
        // configure rejects null and empty ids first.
        path = path.replace("{id}",
                Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        
        // The path is appended as plain text, giving the server URL followed by
        // /api/tags/<id>/relationships/segments. HttpUrl.parse returns null when that is not a
        // valid http or https URL.
        var httpUrl = HttpUrl.parse(serverUrl + path);
        var urlBuilder = httpUrl.newBuilder();

        // No query parameters are added, so building only yields the parsed URL again.
        var url = urlBuilder.build();

        // The body setting is sent as JSON. OkHttp rejects a POST without a body, so an empty
        // body with no content type is sent when it is null.
        var requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);


        var clientBuilder = new OkHttpClient().newBuilder();
        // The config spec gets the builder first, so its interceptors are in place before the
        // logging interceptor is added and the client is built.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs request and response headers and bodies at debug level, with the Authorization
        // value redacted. As a network interceptor it sees the request as sent, after application
        // interceptors have run.
        var loggingInterceptor = new HttpLoggingInterceptor(
                logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        var client = clientBuilder.build();

        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);

        // Each request carries the Revision setting as a header named revision.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        var request = requestBuilder.build();

        var call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the response headers arrive; network errors surface here as exceptions out
        // of execute.
        var response = call.execute();

        // Any status outside 200 to 299 ends the node with an IOException. For example, 404 with a
        // non-empty body gives "Encountered HTTP status 404: " followed by that body; an empty
        // body leaves only the status part.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                message += ": " + responseBody;
            }
            throw new IOException(message);
        }

        // The mapper chosen by Result Format reads the successful response into the table. The
        // response type passed is always the empty string from getResponseType.
        var table = modelSettings.getResponseMapper().getTable(exec, response,
                modelSettings.getResponseType());

        // Output order matches configure: the table first, then the unchanged input object when a
        // port exists.
        if (getNrInPorts() == 0) {
            return new PortObject[] { table };
        }
        return new PortObject[] { table, inObjects[0] };

    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final TagSegmentsNodeSettings modelSettings) throws InvalidSettingsException {

        // A missing id, revision or result format throws here, so no spec is produced and execute
        // is not reached.
        modelSettings.validateSettings();

        // Uses the same mapper and response type as execute, so the announced spec matches the
        // table later produced.
        var spec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { spec };
        }
        return new PortObjectSpec[] { spec, inSpecs[0] };

    }

}
