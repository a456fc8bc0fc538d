/*
 * Sends one HTTP GET that lists catalog items and turns the reply into a table. configure and
 * execute share one port layout. With no input port, the default connection spec supplies the
 * server URL and interceptors, and the only output is the result table. With an input port, the
 * connection spec arrives there and the port object is passed on unchanged as a second output.
 * execute adds a query parameter for each enabled setting, sends the request through OkHttp and
 * hands a successful response to the mapper chosen in the settings.
 */
package com.bratavan.nodes.klaviyo.operation.getcatalogitems;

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

class GetCatalogItemsNodeModel extends WebUINodeModel<GetCatalogItemsNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCatalogItemsNodeModel.class);

    /**
     * Both constructors bind the node to GetCatalogItemsNodeSettings. The port count they set
     * decides, through getNrInPorts, whether configure and execute read and pass through a
     * connection port.
     */
    protected GetCatalogItemsNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetCatalogItemsNodeSettings.class);
    }

    protected GetCatalogItemsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetCatalogItemsNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetCatalogItemsNodeSettings modelSettings) throws Exception {
        // When there is an input port, the spec of port 0 must be a ConfigPortObjectSpec or the
        // cast fails.
        final var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec)inObjects[0].getSpec();
        final var serverUrl = configPortObjectSpec.getUrl();

        // Assemble URL
        final var relativePath = "/api/catalog-items";
        // Each array setting below adds one query parameter per entry, repeating the name. For
        // example, the entries title and price give fields[catalog-item]=title and
        // fields[catalog-item]=price. A disabled setting adds nothing, whatever value it holds.
        final var urlBuilder = HttpUrl.parse(serverUrl + relativePath).newBuilder();
        if (modelSettings.fieldsCatalogItemEnabled) {
            Arrays.stream(modelSettings.fieldsCatalogItem).forEach(
                value ->
                urlBuilder.addQueryParameter("fields[catalog-item]", value.text));
        }
        if (modelSettings.fieldsCatalogVariantEnabled) {
            Arrays.stream(modelSettings.fieldsCatalogVariant).forEach(
                value ->
                urlBuilder.addQueryParameter("fields[catalog-variant]", value.text));
        }
        if (modelSettings.filterEnabled) {
            urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }
        if (modelSettings.includeEnabled) {
            Arrays.stream(modelSettings.include).forEach(
                value ->
                urlBuilder.addQueryParameter("include", value.text));
        }
        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
        if (modelSettings.sortEnabled) {
            urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
        }
        final var url = urlBuilder.build();

        // Assemble HTTP request
        final RequestBody body = null;
        // A new client is built on every execution, and the connection spec adds its interceptors
        // before the logging one.
        final var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs request and response headers and bodies at debug level through the node logger,
        // with the Authorization header value hidden. As a network interceptor it logs what goes
        // over the connection.
        final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final var client = clientBuilder.build();
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // The body must stay null, because OkHttp rejects a request body on GET.
        requestBuilder.method("GET", body);
        // The accept header uses the same response type that configure and execute later pass to
        // the mapper. revision is sent as a header exactly as stored.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final var request = requestBuilder.build();
        final var call = client.newCall(request);
        exec.setProgress("Receiving response");

        // Send request, receive response and return result
        final var response = call.execute();
        // Any status outside 200 to 299 fails the node, with the body appended when it is not
        // empty, for example "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                message += ": " + responseBody;
            }
            throw new IOException(message);
        }
        final var outObject = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // The output order must match configure: the result table first, then the unchanged
        // connection object when an input port exists.
        if(getNrInPorts() == 0) {
            return new PortObject[] {outObject};
        } else {
            return new PortObject[] {outObject, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetCatalogItemsNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Rejects an empty revision or result format at configure time, before any request is
        // built.
        modelSettings.validateSettings();
        // The spec comes from the same mapper and response type that execute uses, so the declared
        // columns match the table that is produced.
        final var outSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if(getNrInPorts() == 0) {
            return new PortObjectSpec[] {outSpec};
        } else {
            return new PortObjectSpec[] {outSpec, inSpecs[0]};
        }
    }
}
