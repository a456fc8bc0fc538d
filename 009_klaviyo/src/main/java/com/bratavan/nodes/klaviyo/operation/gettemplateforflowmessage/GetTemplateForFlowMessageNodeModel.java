/*
 * Fetches the template of one flow message over HTTP and turns the response into a KNIME table.
 * execute builds the URL from the config port's server URL, the encoded id and optional
 * fields[template] query parameters, then sends a blocking GET through an OkHttp client that
 * carries the config's interceptors plus a debug logger. configure validates the settings and
 * derives the output spec from the same response mapper that execute uses, so the two outputs
 * agree. When the node has an input port, that port's object (or spec) is passed through unchanged
 * as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.gettemplateforflowmessage;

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

class GetTemplateForFlowMessageNodeModel extends WebUINodeModel<GetTemplateForFlowMessageNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetTemplateForFlowMessageNodeModel.class);

    protected GetTemplateForFlowMessageNodeModel(WebUINodeConfiguration configuration) {
        super(configuration, GetTemplateForFlowMessageNodeSettings.class);
    }

    /**
     * Variant taking explicit port types; the input port count chosen here decides whether a
     * config port is read and passed through.
     */
    protected GetTemplateForFlowMessageNodeModel(PortType[] inPortTypes, PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, GetTemplateForFlowMessageNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
                                   final ExecutionContext exec,
                                   final GetTemplateForFlowMessageNodeSettings modelSettings
    ) throws Exception {
        // With no input port the default config spec is used; otherwise the first input's spec
        // must be a ConfigPortObjectSpec, or the cast throws.
        var configPortObjectSpec = getNrInPorts() == 0
                ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final var serverUrl = configPortObjectSpec.getUrl();

        var requestPath = "/api/flow-messages/{id}/template";
        // The id is encoded as one path segment, so id "abc" gives
        // "/api/flow-messages/abc/template" and a slash in the id cannot add segments.
        requestPath = requestPath.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        // serverUrl plus path must form an absolute http or https URL, since HttpUrl.parse returns
        // null for anything else.
        final var uriBuilder = HttpUrl.parse(serverUrl + requestPath).newBuilder();

        String[][] queryValues = null;
        // Each selected field becomes its own repeated fields[template] parameter, so choosing
        // "name" and "html" adds two parameters; with the option off no parameter is added.
        if (modelSettings.fieldsTemplateEnabled) {
            queryValues = Arrays.stream(modelSettings.fieldsTemplate)
                .map(value -> new String[]{
                    "fields[template]",
                    value.text
                })
                .toArray(String[][]::new);
        }
        if (queryValues != null) {
            for (var i = 0; i < queryValues.length; i++) {
                uriBuilder.addQueryParameter(queryValues[i][0], queryValues[i][1]);
            }
        }

        final var url = uriBuilder.build();
        // A GET has no body, and OkHttp rejects a non-null body for GET in method().
        RequestBody requestBody = null;

        final var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // As a network interceptor it logs each request and response, bodies included, to the
        // debug log, with the Authorization header value redacted.
        final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var client = clientBuilder.build();
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        // The revision setting is sent as a header on every request, next to the JSON:API accept
        // type.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final var request = requestBuilder.build();
        final var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the server answers; connection failures surface as IOException.
        final var response = call.execute();
        // Any non-2xx status fails the node, e.g. "Encountered HTTP status 404: " followed by the
        // error body when the body is non-empty.
        if (!response.isSuccessful()) {
        	String msg = "Encountered HTTP status " + response.code();
            var content = response.body().string();
            if (content != null && !content.isEmpty()) {
                msg = msg + ": " + content;
            }
            throw new IOException(msg);
        }

        // The mapper selected by resultFormat reads the successful response and writes the output
        // table.
        final var responseTable = modelSettings.getResponseMapper()
			.getTable(exec, response, modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable};
        } else {
            return new PortObject[] { responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
                                         final GetTemplateForFlowMessageNodeSettings modelSettings
    ) throws InvalidSettingsException {

        // Rejects an empty id, revision or result format at configure time, before any request can
        // be built.
        modelSettings.validateSettings();

        // Uses the same mapper and media type as execute, so the declared spec matches the table
        // produced later.
        final var responseTableSpec = modelSettings
			.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseTableSpec};
        } else {
            return new PortObjectSpec[] { responseTableSpec, inSpecs[0]};
        }
    }
}
