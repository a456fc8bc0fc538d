/*
 * Fetches one run from a REST server with a GET on /run/{id} and turns the response into a KNIME
 * table. The server URL and extra interceptors come from a ConfigPortObjectSpec. That is the spec
 * on the first input port when there is one, or ConfigPortObjectSpec.DEFAULT when the node has no
 * inputs. configure and execute branch on the input port count in the same way, so specs and
 * objects line up: the response table first, then the incoming config passed on unchanged.
 */
package com.bratavan.nodes.runner.operation.getrun;

import com.bratavan.nodes.runner.Utils;
import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

import java.io.IOException;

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

/**
 * Node model that fetches a single run by its ID via {@code GET /run/{id}}.
 */

class GetRunNodeModel extends WebUINodeModel<GetRunNodeSettings> {

    /**
     * Receives the HTTP log lines that the logging interceptor built in execute writes, at debug
     * level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetRunNodeModel.class);

    protected GetRunNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetRunNodeSettings.class);
    }

    protected GetRunNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, GetRunNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetRunNodeSettings modelSettings) throws Exception {
        // With no input port, the default config supplies the URL and interceptors; otherwise the
        // first port's spec supplies them.
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/run/{id}";
        // The id goes through Utils.encodeUrlPathComponent before it replaces the placeholder, so
        // the path stays a single /run/ segment pattern.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        final HttpUrl httpUrl = HttpUrl.parse(serverUrl + path);

        final HttpUrl.Builder urlBuilder = httpUrl.newBuilder();

        final HttpUrl url = urlBuilder.build();

        // OkHttp rejects a non-null body for GET, so this stays null.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // Interceptors must be registered on the builder before build(), because a built
        // OkHttpClient takes no new ones.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
            logMessage -> LOGGER.debug(logMessage));
        // BODY level logs headers and bodies, so the Authorization header is masked to keep
        // credentials out of the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");

        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);

        requestBuilder.header("accept", modelSettings.getResponseType());

        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        // Blocks until the server answers; network failures throw IOException and fail the node.
        final Response response = call.execute();

        // Any non-2xx code fails the node with the status and the server's body text, e.g.
        // "Encountered HTTP status 404: not found".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
            modelSettings.getResponseType());

        // The output order must match configure: the response table, then the config object passed
        // on.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetRunNodeSettings modelSettings)
            throws InvalidSettingsException {

        modelSettings.validateSettings();

        // The spec depends only on the chosen format, so downstream nodes see the columns before
        // any request is made.
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }
}
