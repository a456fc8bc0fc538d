/*
 * Sends one POST request to the categories relationship endpoint of a catalog item and returns the
 * mapped response as a table. configure validates the settings and takes the output spec from the
 * chosen response mapper. execute builds the URL from the config port spec and builds an OkHttp
 * client from that spec's interceptors plus a debug logger. It then sends the body with a revision
 * header and maps a successful response. With an input port, its object is passed through
 * unchanged as a second output, in both configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.addcategoriestocatalogitem;

import com.bratavan.nodes.klaviyo.Utils;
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

class AddCategoriesToCatalogItemNodeModel extends WebUINodeModel<AddCategoriesToCatalogItemNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(AddCategoriesToCatalogItemNodeModel.class);

    protected AddCategoriesToCatalogItemNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, AddCategoriesToCatalogItemNodeSettings.class);
    }

    protected AddCategoriesToCatalogItemNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, AddCategoriesToCatalogItemNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final AddCategoriesToCatalogItemNodeSettings modelSettings) throws Exception {
        // With no input port, the DEFAULT spec supplies the server URL and interceptors. Otherwise
        // the first input's spec is cast, so it must be a ConfigPortObjectSpec.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inObjects[0].getSpec();

        final String serverUrl = configPortObjectSpec.getUrl();
        // The id is encoded as a path component before it replaces the placeholder. String.valueOf
        // turns a null id into the text "null" instead of failing, and validateSettings in
        // configure rejects a null or empty id.
        final String path = "/api/catalog-items/{id}/relationships/categories"
                .replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        // HttpUrl.parse returns null for a malformed base URL, which makes newBuilder throw a
        // NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        // The body setting is sent as JSON. Without one, OkHttp still rejects POST with a null body,
        // so an empty byte array with no media type is sent instead.
        final RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs headers and bodies at debug level with the Authorization header redacted. It is
        // added as a network interceptor after the spec's interceptors, so it logs the request as
        // it goes to the network.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);

        // Every request carries the revision setting as a header; a null revision would be sent as
        // the text "null".
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");

        // Blocks until the response arrives; a connection failure surfaces as an IOException from
        // this call.
        final Response response = call.execute();

        // Any non-2xx status fails the node. For example, 404 with body {"errors":[]} gives
        // "Encountered HTTP status 404: {"errors":[]}", while an empty body leaves only the
        // status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();

            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // The output layout matches the specs returned by configure.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final AddCategoriesToCatalogItemNodeSettings modelSettings) throws InvalidSettingsException {
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

}
