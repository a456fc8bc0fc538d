/*
 * Sends one GET request to list push tokens, with optional query parameters taken from the
 * settings, and maps the reply to a KNIME table. configure validates the settings and gets the
 * output spec from the chosen response mapper. execute builds the URL, adds the config's
 * interceptors plus a debug logger, sends the request and hands a successful response to that
 * mapper. With an input port, its config object also leaves as a second output, in the same order
 * in both methods.
 */
package com.bratavan.nodes.klaviyo.operation.getpushtokens;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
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
 * Node model of the "Get Push Tokens" node.
 *
 */
class GetPushTokensNodeModel extends WebUINodeModel<GetPushTokensNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetPushTokensNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected GetPushTokensNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetPushTokensNodeSettings.class);
    }

    protected GetPushTokensNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetPushTokensNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetPushTokensNodeSettings modelSettings) throws Exception {

        // With no input port the default config supplies the base URL and interceptors; otherwise
        // the first input's spec must be a ConfigPortObjectSpec.
        final ConfigPortObjectSpec configPortObjectSpec = (getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final var serverUrl = configPortObjectSpec.getUrl();


        // endpoint
        var path = "/api/push-tokens";
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
// query parameters
if(modelSettings.fieldsProfileEnabled) {
Arrays.stream(modelSettings.fieldsProfile).forEach(val -> urlBuilder.addQueryParameter("fields[profile]", val.text));
}
if(modelSettings.fieldsPushTokenEnabled) {
Arrays.stream(modelSettings.fieldsPushToken).forEach(val -> urlBuilder.addQueryParameter("fields[push-token]", val.text));
}
if(modelSettings.filterEnabled) {
urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
}
if(modelSettings.includeEnabled) {
Arrays.stream(modelSettings.include).forEach(val -> urlBuilder.addQueryParameter("include", val.text));
}
if(modelSettings.pageCursorEnabled) {
// Paging is not followed automatically: only the one page selected by these values is fetched.
urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
}
if(modelSettings.pageSizeEnabled) {
urlBuilder.addQueryParameter("page[size]", String.valueOf(modelSettings.pageSize));
}

        final var url = urlBuilder.build();

        RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // At BODY level, full headers and bodies go through LOGGER.debug, with the Authorization
        // value redacted.
        final var loggingInterceptor = new HttpLoggingInterceptor((final String logMessage) -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it runs after the config's application interceptors, so it also
        // sees any headers they add.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

final var request = requestBuilder.build();

final var call = client.newCall(request);
exec.setProgress("Receiving response");
// Blocks until the response arrives; network errors surface as exceptions that fail the node.
final Response response = call.execute();
// A non-2xx status fails the node with an IOException holding the status code and, if non-empty,
// the error body.
if(!response.isSuccessful()) {
var message = "Encountered HTTP status " + response.code();
final var bodyString = response.body().string();
if (bodyString != null && !bodyString.isEmpty()) {
message += ": " + bodyString;
}
throw new IOException(message);
}

final var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
if(getNrInPorts() == 0) {
return new PortObject[] {
responseTable
};
} else {
return new PortObject[] {
responseTable, inObjects[0]
};
}
}

@Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetPushTokensNodeSettings modelSettings) throws InvalidSettingsException {
        // Validation here stops the node at configure time when a required value is empty, before
        // any request is sent.
        modelSettings.validateSettings();

        final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if(getNrInPorts() == 0) {
            return new PortObjectSpec[] {
                    responseSpec
            };
        } else {
            return new PortObjectSpec[] {
                    responseSpec, inSpecs[0]
            };
        }
    }
}
