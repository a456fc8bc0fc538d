/*
 * Sends a POST to the run retry endpoint for the configured ID and turns the HTTP response into an
 * output table. configure validates the settings and predicts the output specs. execute returns
 * the same port layout at run time: the response table first, then, when the node has an input
 * port, that input's config object passed through unchanged. The server URL and any extra
 * interceptors come from the input ConfigPortObjectSpec, or from its DEFAULT when there is no
 * input port. The settings supply the ID, the accept type and the response mapper.
 */
package com.bratavan.nodes.runner.operation.retryrun;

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

class RetryRunNodeModel extends WebUINodeModel<RetryRunNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(RetryRunNodeModel.class);

    protected RetryRunNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, RetryRunNodeSettings.class);
    }

    protected RetryRunNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, RetryRunNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final RetryRunNodeSettings modelSettings)
            throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the node falls back to the default connection config; with one,
        // the first input's spec must be a ConfigPortObjectSpec or the cast fails.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/run/{id}/retry";

          path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));


        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();
        final RequestBody requestBody;

        // The retry call carries no payload, but OkHttp requires a body for POST, so an empty byte
        // array with a null media type gives a zero-length body.
        requestBody = RequestBody.create(new byte[0], null);

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // The logging interceptor is added after the config's interceptors and as a network
        // interceptor, so it logs each request as sent, at BODY level through the debug logger.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // The accept header comes from getResponseType, the same value the mapper later receives,
        // so the requested format and the parsing agree.
        requestBuilder.header("accept", modelSettings.getResponseType());
        
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any non-2xx status stops the node; e.g. a 404 with body "not found" becomes IOException
        // "Encountered HTTP status 404: not found", while an empty body leaves just the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The selected mapper reads the successful response into a table whose columns must match
        // what getSpec returned in configure.
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // Passing the input object through lets later nodes chain on the same connection config.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final RetryRunNodeSettings modelSettings)
            throws InvalidSettingsException {
        // A missing ID or result format is rejected here, before execute could build a URL from an
        // empty ID.
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

}
