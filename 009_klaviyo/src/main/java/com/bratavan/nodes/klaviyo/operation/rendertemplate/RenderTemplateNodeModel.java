/*
 * Sends a POST to the template render endpoint and maps the response to a table. configure checks
 * the settings and takes the output spec from the chosen mapper. execute reads the server URL and
 * interceptors from the connection port when present, then sends the body with accept and revision
 * headers. It fails on a non-success status. With an input port, its object is passed through
 * unchanged as a second output, matching configure's output order.
 */
package com.bratavan.nodes.klaviyo.operation.rendertemplate;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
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
 * Node model of the "RenderTemplate" node.
 */
class RenderTemplateNodeModel extends WebUINodeModel<RenderTemplateNodeSettings> {

    /**
     * Debug-level target of the HTTP wire log written by the logging interceptor.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(RenderTemplateNodeModel.class);


    /**
     * Constructor for the node model.
     */
    protected RenderTemplateNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, RenderTemplateNodeSettings.class);
    }

    /**
     * Takes explicit port types; getNrInPorts then decides where connection settings come from and
     * how many outputs are returned.
     */
    protected RenderTemplateNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, RenderTemplateNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
        final RenderTemplateNodeSettings modelSettings) throws Exception {

        // Without an input port the node uses ConfigPortObjectSpec.DEFAULT; otherwise the first
        // input spec must be a ConfigPortObjectSpec or the cast throws.
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final var serverUrl = configPortObjectSpec.getUrl();

        // Path
        var pathTemplate = "/api/template-render";

        // The path has no placeholders; HttpUrl.parse returns null for an unparseable string, and
        // newBuilder then throws.
        var urlBuilder = HttpUrl.parse(serverUrl + pathTemplate).newBuilder();

        HttpUrl url = urlBuilder.build();

        // The body setting is sent as JSON. OkHttp rejects POST with a null body, so without it an
        // empty byte array with no media type meets that rule and sends Content-Length 0.
        RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[]{}, null);

        // Make client
        var clientBuilder = new OkHttpClient().newBuilder();
        // Port-supplied interceptors are added before the logging one.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Headers and bodies are logged, with the Authorization value masked.
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        var client = clientBuilder.build();

        var requestBuilder = new Request.Builder();

        // Set url
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        // Set method and body
        requestBuilder.method("POST", requestBody);

        // Set headers
        requestBuilder.header("accept", modelSettings.getResponseType());
        // accept comes from getResponseType; String.valueOf would send "null" for a null revision,
        // which validateSettings rejects in configure.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        var request = requestBuilder.build();
        var call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the server answers or OkHttp throws an IOException.
        var response = call.execute();

        // A status outside 200-299 becomes an IOException with the code and any body text, e.g.
        // "Encountered HTTP status 400: {...}".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The media type sent as accept is also passed to the mapper.
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }
        // Response table first, then the unchanged connection object.
        return new PortObject[]{responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final RenderTemplateNodeSettings modelSettings)
        throws InvalidSettingsException {
        modelSettings.validateSettings();

        // The spec depends only on the chosen mapper and the response type, not on any server
        // response.
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }
}
