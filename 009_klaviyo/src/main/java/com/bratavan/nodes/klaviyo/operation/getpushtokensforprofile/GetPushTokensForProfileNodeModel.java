/*
 * Sends one GET request for a profile's push tokens and turns the response into a KNIME table.
 * execute takes the server URL and interceptors from the config spec on input port 0, or from a
 * default when the node has no input port. It then builds the URL and headers from the settings
 * and passes the response to the mapper that the settings select. configure asks that same mapper
 * for the output spec, so the spec and the executed table agree. When an input port exists, its
 * object is also passed through unchanged as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getpushtokensforprofile;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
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

class GetPushTokensForProfileNodeModel extends WebUINodeModel<GetPushTokensForProfileNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetPushTokensForProfileNodeModel.class);

    protected GetPushTokensForProfileNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetPushTokensForProfileNodeSettings.class);
    }

    protected GetPushTokensForProfileNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetPushTokensForProfileNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetPushTokensForProfileNodeSettings modelSettings) throws Exception {
        // With no input port the default config is used; otherwise port 0 is cast to
        // ConfigPortObjectSpec, and the cast fails for any other spec type.
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/profiles/{id}/push-tokens"
                .replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each selected entry adds its own fields[push-token] query parameter, so two entries give
        // two parameters with the same name; with the option off, no such parameter is sent.
        if (modelSettings.fieldsPushTokenEnabled) {
            Arrays.stream(modelSettings.fieldsPushToken)
                    .forEach(value -> urlBuilder.addQueryParameter("fields[push-token]", value.text));
        }
        final HttpUrl url = urlBuilder.build();
        final RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Network interceptors run after application interceptors, so this logger sees the request
        // as finally sent, including any headers the config interceptors add; the Authorization
        // value is redacted from the log.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level logs full request and response bodies, but only at debug level through the
        // node logger.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // GET carries no body, which is why the request body is null.
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the server answers; network failures surface as IOException and fail the
        // node.
        final Response response = call.execute();
        // Any non-2xx status fails the node; the body text is appended when present, e.g.
        // "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
                modelSettings.getResponseType());
        // The number of outputs follows the same port check as configure, so the specs and the
        // objects line up.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetPushTokensForProfileNodeSettings modelSettings) throws InvalidSettingsException {
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper()
                .getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }
}
