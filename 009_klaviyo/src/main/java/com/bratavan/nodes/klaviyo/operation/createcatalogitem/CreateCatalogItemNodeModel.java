/*
 * Sends one POST to the catalog-items endpoint of the server named by the configuration port and
 * turns the reply into a KNIME table. configure validates the settings and asks the selected
 * response mapper for the output spec without touching the network. execute builds an OkHttp
 * client from the config spec's interceptors plus a debug logger, posts the body from the settings
 * with accept and revision headers, and hands a successful response to that same mapper. When the
 * node has an input port, its object is passed through unchanged as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.createcatalogitem;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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
 * Node model of the "KlaviyoCreateCatalogItem" node.
 *
 */
class CreateCatalogItemNodeModel extends WebUINodeModel<CreateCatalogItemNodeSettings> {

    /**
     * Receives each HTTP log line from the logging interceptor in execute, at debug level only.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateCatalogItemNodeModel.class);

    /**
     * @param configuration the corresponding {@link WebUINodeConfiguration}
     */
    protected CreateCatalogItemNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, CreateCatalogItemNodeSettings.class);
    }

    /**
     * @param inPorts the input port types
     * @param outPorts the output port types
     */
    protected CreateCatalogItemNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, CreateCatalogItemNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
        final ExecutionContext exec, final CreateCatalogItemNodeSettings modelSettings) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the built-in default config spec supplies URL and interceptors;
        // otherwise the first port's spec is cast, so that port must carry a ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        // The path is appended as plain text, so a base URL B becomes B/api/catalog-items before
        // parsing.
        final String path = "/api/catalog-items";

        // Build URL
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        // Build request body
        RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);


        // Build HTTP client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec contributes its own interceptors before the logger is added, so whatever
        // headers it sets are part of the request the logger later sees.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the log
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor the logger runs after any application interceptors, logging
        // headers and full bodies of request and response with Authorization masked.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        // Build request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // OkHttp refuses a POST with a null body, which is why a null body setting was turned into
        // an empty byte body with no media type above.
        requestBuilder.method("POST", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        // String.valueOf would send the text "null" for a missing revision; configure rejects a
        // null or empty revision through validateSettings.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();

        // Retrieve response
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the server answers; a connection or timeout failure surfaces here as an
        // IOException and fails the node.
        final Response response = call.execute();

        // Any non-2xx status aborts the node: status 400 with body {"errors":[]} gives
        // "Encountered HTTP status 400: {"errors":[]}", while an empty body leaves just the
        // status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen by resultFormat reads the successful response, and gets the same media
        // type that was sent as the accept header.
        final BufferedDataTable responseTable =
            modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // The output count must match the port layout: one table alone, or the table followed by
        // the untouched input object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};

        }
    }

    /**
     * Derives the output specs from settings alone, mirroring the branch in execute so spec and
     * object arrays line up port by port.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
        final CreateCatalogItemNodeSettings modelSettings) throws InvalidSettingsException {
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};

        }
    }

}
