/*
 * Sends one GET request for the push-token relationships of the profile whose id is set, and maps
 * the reply to a KNIME table. configure validates the settings and gets the output spec from the
 * chosen response mapper. execute builds the URL, adds the config's interceptors plus a debug
 * logger, sends the request and hands the response to that same mapper. With an input port, its
 * config object is passed through as a second output, in the same order in both methods.
 */
package com.bratavan.nodes.klaviyo.operation.getpushtokenidsforprofile;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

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
 * Node model of the "Get Push Token Ids for Profile" node.
 *
 */
class GetPushTokenIdsForProfileNodeModel extends WebUINodeModel<GetPushTokenIdsForProfileNodeSettings> {

    /**
     * Receives each line of HTTP traffic from the logging interceptor, at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetPushTokenIdsForProfileNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected GetPushTokenIdsForProfileNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetPushTokenIdsForProfileNodeSettings.class);
    }

    protected GetPushTokenIdsForProfileNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetPushTokenIdsForProfileNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetPushTokenIdsForProfileNodeSettings modelSettings) throws Exception {

        // Without an input port the default config supplies the base URL and interceptors;
        // otherwise the first input's spec must be a ConfigPortObjectSpec or the cast fails.
        final ConfigPortObjectSpec configPortObjectSpec = (getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final var serverUrl = configPortObjectSpec.getUrl();


        // endpoint
        var path = "/api/profiles/{id}/relationships/push-tokens";
        // The id is passed through Utils.encodeUrlPathComponent before it replaces {id};
        // validateSettings rejects a null or empty id during configure.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        // The joined string must be an absolute http or https URL, since HttpUrl.parse returns
        // null for anything else.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final var url = urlBuilder.build();

        RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config's interceptors are application interceptors, while the logger below is a
        // network interceptor, so it sees any headers those interceptors add; hence the
        // Authorization redaction.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs every request and response, including headers (credential headers redacted) and bodies, at debug level only.
        final var loggingInterceptor = new HttpLoggingInterceptor((final String logMessage) -> LOGGER.debug(logMessage));
        loggingInterceptor.redactHeader("Authorization");
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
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
final Response response = call.execute();
// Any non-2xx status fails the node with an IOException holding the status and, when present, the
// body, e.g. "Encountered HTTP status 404: {...}".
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
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetPushTokenIdsForProfileNodeSettings modelSettings) throws InvalidSettingsException {
        // Validating here makes an empty required value fail when the node is configured, before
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
