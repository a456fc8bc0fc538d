/*
 * Sends a GET request to the templates path of the configured host and turns the reply into a
 * KNIME table. configure validates the settings and predicts the output spec from the chosen
 * response mapper without touching the network. execute builds the query URL from the enabled
 * optional settings, builds an OkHttp client with the connection's interceptors and a debug
 * logger, sends the request, and hands the response to that same mapper. When the node has an
 * input port, the connection object is passed through as a second output, and both methods return
 * arrays of that same shape.
 */
package com.bratavan.nodes.klaviyo.operation.gettemplates;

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

class GetTemplatesNodeModel extends WebUINodeModel<GetTemplatesNodeSettings> {

    /**
     * Receives the lines produced by the HTTP logging interceptor at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetTemplatesNodeModel.class);

    /**
     * Both constructors pass the settings class so the framework can create, load and hand a
     * settings instance to configure and execute.
     */
    protected GetTemplatesNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetTemplatesNodeSettings.class);
    }

    protected GetTemplatesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetTemplatesNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetTemplatesNodeSettings modelSettings) throws Exception {

        // retrieving the URL
        final var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();
        // Without an input port the default connection spec supplies the host; otherwise the spec
        // of the first input does.
        final var host = configPortObjectSpec.getUrl();

        // building the URL
        final var path = "/api/templates";
        final var builder = HttpUrl.parse(host + path).newBuilder();
        // One query parameter is added per list entry, so the entries name and html give
        // fields[template]=name&fields[template]=html; the builder percent-encodes the brackets.
        if (modelSettings.fieldsTemplateEnabled) {
            Arrays.stream(modelSettings.fieldsTemplate) //
                    .forEach(p -> builder.addQueryParameter("fields[template]", p.text));
        }
        // Each optional parameter is sent only when its toggle is on, whatever its stored value
        // is.
        if (modelSettings.filterEnabled) {
            builder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }
        if (modelSettings.pageCursorEnabled) {
            builder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
        if (modelSettings.sortEnabled) {
            builder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
        }
        HttpUrl url = builder.build();

        // preparing the request
        RequestBody body = null;

        // create the HTTP client
        final var clientBuilder = new OkHttpClient().newBuilder();
        // The config interceptors are registered first. As a network interceptor, the logger sees
        // the request as actually sent, including headers added by those interceptors and by
        // OkHttp. BODY level writes headers, except the redacted Authorization value, and bodies to
        // the debug log.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingIntercepter = new HttpLoggingInterceptor(s -> LOGGER.debug(s));
        loggingIntercepter.redactHeader("Authorization");
        loggingIntercepter.setLevel(HttpLoggingInterceptor.Level.BODY);
        clientBuilder.addNetworkInterceptor(loggingIntercepter);
        final var client = clientBuilder.build();

        // create the HTTP request
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // The body stays null because OkHttp rejects a GET request that has a body.
        requestBuilder.method("GET", body);
        // Both headers come from settings: the fixed JSON:API media type and the API revision
        // string.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        // send
        final var request = requestBuilder.build();
        final var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // execute blocks until the response arrives, so cancellation is not checked while the
        // request is in flight.
        final var response = call.execute();
        if (!response.isSuccessful()) {
            var errorMessage = "Encountered HTTP status " + response.code();
            // The error body is read in full and appended to the message, so the node's error
            // shows the server's explanation along with the status code.
            final var detail = response.body().string();
            if (detail != null && !detail.isEmpty()) {
                errorMessage += ": " + detail;
            }
            throw new IOException(errorMessage);
        }

        // convert
        final var dataTable = modelSettings.getResponseMapper().getTable(exec, response,
                modelSettings.getResponseType());

        // The shape must match the one returned by configure: a single table, or the table
        // followed by the unchanged connection object.
        if (getNrInPorts() == 0) {
            return new PortObject[] { dataTable };
        } else {
            return new PortObject[] { dataTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetTemplatesNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Fails early on a missing revision or result format, before any output spec is computed.
        modelSettings.validateSettings();
        // The spec depends only on the selected mapper and media type, so it is known before any
        // request is made.
        final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }
}
