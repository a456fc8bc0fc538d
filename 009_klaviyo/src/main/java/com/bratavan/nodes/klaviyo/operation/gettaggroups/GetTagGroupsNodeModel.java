/*
 * Implements a KNIME node model that lists tag groups through an HTTP GET and returns the reply as
 * a table. The request shape differs from a fixed path in that optional query parameters are each
 * added only when their enabled flag is set. Connection settings come from the optional
 * configuration input, or from the default spec when the node has no input port. A successful
 * response goes to the response mapper chosen in the settings. When an input port exists, the
 * input object is passed through as a second output, and configure mirrors that layout for the
 * specs.
 */
package com.bratavan.nodes.klaviyo.operation.gettaggroups;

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

@SuppressWarnings("restriction")
class GetTagGroupsNodeModel extends WebUINodeModel<GetTagGroupsNodeSettings> {

    private final static NodeLogger LOGGER = NodeLogger.getLogger(GetTagGroupsNodeModel.class);

    protected GetTagGroupsNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetTagGroupsNodeSettings.class);
    }

    protected GetTagGroupsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetTagGroupsNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetTagGroupsNodeSettings modelSettings) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the shared default spec supplies the URL and interceptors; otherwise
        // the first input's spec is cast and used.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        var serverUrl = configPortObjectSpec.getUrl();
        var path = "/api/tag-groups";
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each array entry adds its own repeated parameter, so entries "name" and "id" give
        // fields[tag-group]=name&fields[tag-group]=id; an enabled but empty array adds nothing.
        if (modelSettings.fieldsTagGroupEnabled) {
            Arrays.stream(modelSettings.fieldsTagGroup)
                .forEach(value -> urlBuilder.addQueryParameter("fields[tag-group]", value.text));
        }
        if (modelSettings.filterEnabled) {
            // String.valueOf turns a null value into the literal text "null"; addQueryParameter
            // encodes both the name and the value.
            urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }
        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
        if (modelSettings.sortEnabled) {
            urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
        }
        var url = urlBuilder.build();
        // OkHttp rejects a GET with a body, so none is attached.
        RequestBody requestBody = null;

        var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // Added as a network interceptor, it logs the request after the application interceptors
        // have run; bodies are logged at debug level and the Authorization value is redacted.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        var client = clientBuilder.build();
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        var request = requestBuilder.build();
        var call = client.newCall(request);
        exec.setProgress("Receiving response");
        var response = call.execute();
        // Only 2xx codes count as success; any other code raises an IOException with the status
        // and, if the body is not empty, the body text, e.g. "Encountered HTTP status 400: {...}".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // The number of outputs follows the number of inputs, matching the specs returned by
        // configure.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetTagGroupsNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Validation runs before the mapper lookup, so a missing format is reported as a settings
        // error rather than as an exception from the lookup.
        modelSettings.validateSettings();
        var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }
}
