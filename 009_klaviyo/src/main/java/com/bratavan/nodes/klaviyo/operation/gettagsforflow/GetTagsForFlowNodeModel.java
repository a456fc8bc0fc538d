/*
 * Sends one GET request for a flow's tags and turns the HTTP response into a KNIME table. execute
 * takes the connection settings from the optional config input port, or uses
 * ConfigPortObjectSpec.DEFAULT when there is no input port. It builds the URL from the flow id and
 * any chosen tag fields, and lets the config add its interceptors to the client. It then sends the
 * request and hands the response to the mapper picked in the settings. configure returns the same
 * port layout as execute from the settings alone, so downstream nodes know the output shape before
 * anything is sent.
 */
package com.bratavan.nodes.klaviyo.operation.gettagsforflow;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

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

/**
 * This is the model implementation of GetTagsForFlow.
 * Returns a flow's tags.
 *
 */
class GetTagsForFlowNodeModel extends WebUINodeModel<GetTagsForFlowNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetTagsForFlowNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected GetTagsForFlowNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetTagsForFlowNodeSettings.class);
    }

    /**
     * Constructor for the node model.
     */
    protected GetTagsForFlowNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetTagsForFlowNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetTagsForFlowNodeSettings modelSettings) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // The port count is fixed by whichever constructor built the node, so execute and
        // configure take the same branch.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        // Operation /api/flows/{id}/tags
        var serverUrl = configPortObjectSpec.getUrl();

        var path = "/api/flows/{id}/tags";
        // The id goes through Utils.encodeUrlPathComponent before it replaces the placeholder, so
        // the id string cannot change the path.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        var httpUrlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        if (modelSettings.fieldsTagEnabled) {
            // Each selected entry adds its own repeated query parameter, so one entry "name" gives
            // "fields[tag]=name".
            Arrays.stream(modelSettings.fieldsTag).forEach(f -> httpUrlBuilder.addQueryParameter("fields[tag]", f.text));
        }
        var url = httpUrlBuilder.build();

        // The body stays null because OkHttp rejects a request body for GET.
        RequestBody body = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Setup logging interceptor
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level writes headers and bodies to the debug log, so the Authorization value is
        // masked first. As a network interceptor, it logs the request as it goes out.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(logging);

        var client = clientBuilder.build();

        // Create request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // Execute request
        exec.setProgress("Sending request");

        requestBuilder.method("GET", body);

        // The accept header and the mapper below both use getResponseType, so the media type that
        // is asked for is the one that gets parsed.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        var call = client.newCall(requestBuilder.build());
        exec.setProgress("Receiving response");
        var response = call.execute();

        // A non-2xx status fails the node with the code and any body text, for example
        // "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();

            var responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                message += ": " + responseBody;
            }
            throw new IOException(message);
        }
        // The mapper picked by the Result Format setting decides whether the output is a parsed
        // table or the raw body with its status.
        var output = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // When there is a config input, it is passed through unchanged as a second output so later
        // nodes can reuse the same connection.
        if (getNrInPorts() == 0) {
            return new PortObject[]{output};
        } else {
            return new PortObject[]{output, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetTagsForFlowNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Empty required fields stop the node here, before execute can build a request with a
        // missing id or revision.
        modelSettings.validateSettings();
        var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }
}
