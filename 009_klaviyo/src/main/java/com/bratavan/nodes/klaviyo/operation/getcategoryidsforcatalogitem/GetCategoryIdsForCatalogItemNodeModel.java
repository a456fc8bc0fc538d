/*
 * Sends one GET request to the catalog item's category relationship endpoint and turns the reply
 * into a KNIME table. configure validates the settings and reports the output spec from the chosen
 * response mapper. execute builds the URL from the settings and builds an OkHttp client with the
 * config port's interceptors plus a debug logging interceptor. It then sends the request and hands
 * the response to that same mapper. When the node has an input port, its config object is passed
 * through as a second output, so configure and execute must return arrays of the same shape.
 */
package com.bratavan.nodes.klaviyo.operation.getcategoryidsforcatalogitem;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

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

class GetCategoryIdsForCatalogItemNodeModel extends WebUINodeModel<GetCategoryIdsForCatalogItemNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCategoryIdsForCatalogItemNodeModel.class);

    protected GetCategoryIdsForCatalogItemNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetCategoryIdsForCatalogItemNodeSettings.class);
    }

    protected GetCategoryIdsForCatalogItemNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetCategoryIdsForCatalogItemNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetCategoryIdsForCatalogItemNodeSettings modelSettings) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default config spec supplies the server URL and interceptors;
        // otherwise they come from the spec of the first input's port object.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        // Create the URL
        String path = "/api/catalog-items/{id}/relationships/categories";
        // The id goes through Utils.encodeUrlPathComponent before it replaces the placeholder;
        // String.valueOf would turn a null id into the text "null", but configure rejects a null
        // id first.
        path = path.replace("{id}",
            Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        // HttpUrl.parse returns null for a string it cannot parse, so a malformed server URL ends
        // in a NullPointerException on newBuilder rather than an IOException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each optional query parameter is added only when its toggle is on, so a value typed
        // while the toggle is off is ignored; addQueryParameter percent-encodes both the name and
        // the value.
        if (modelSettings.filterEnabled) {
            urlBuilder.addQueryParameter("filter",
                String.valueOf(modelSettings.filter));
        }
        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]",
                String.valueOf(modelSettings.pageCursor));
        }
        if (modelSettings.sortEnabled) {
            urlBuilder.addQueryParameter("sort",
                String.valueOf(modelSettings.sort));
        }
        final HttpUrl url = urlBuilder.build();

        // Create the client
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec's interceptors are added as application interceptors, so they run before
        // the logging network interceptor added below.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY level writes full request and response bodies to the debug log; the network
        // interceptor sees the final request, so an Authorization header set by the config
        // interceptors is also redacted.
        loggingInterceptor.redactHeader("Authorization");

        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        // Create the request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        // GET must go with a null body, because OkHttp's method() rejects a body for GET.
        requestBuilder.method("GET", requestBody);

        requestBuilder.header("accept", modelSettings.getResponseType());
        // The revision header carries the user's API revision string unchanged.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();

        // Send the request
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // Process the response
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String error = response.body().string();
            if (error != null && !error.isEmpty()) {
                message += ": " + error;
            }
            throw new IOException(message);
        }

        // The mapper picked by resultFormat turns the response into the output table, using the
        // same media type that was sent as Accept.
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
            modelSettings.getResponseType());

        // The output array mirrors configure: only the table without an input port, or the table
        // plus the unchanged input object.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        }
        return new PortObject[] {responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetCategoryIdsForCatalogItemNodeSettings modelSettings) throws InvalidSettingsException {
        // Empty id, revision or result format throws InvalidSettingsException here, so the node
        // cannot configure and never sends a request.
        modelSettings.validateSettings();

        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        }
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }
}
