/*
 * Sends one POST to the catalog item bulk-delete jobs path on the server URL from the config input
 * port, and turns the response into a KNIME table. When the node has no input port, a default
 * config is used instead. configure validates the settings and asks the selected response mapper
 * for the output spec. execute builds an OkHttp client with the port's interceptors and a debug
 * logging interceptor, then posts the optional JSON body with a revision header. A non-2xx status
 * fails the node, and when an input port exists both methods pass it through as the second output,
 * so their port shapes stay in step.
 */
package com.bratavan.nodes.klaviyo.operation.bulkdeletecatalogitems;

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
 * This is the model implementation of BulkDeleteCatalogItemsNode.
 *
 *
 */
// WebUI node
@SuppressWarnings("restriction")
class BulkDeleteCatalogItemsNodeModel extends WebUINodeModel<BulkDeleteCatalogItemsNodeSettings> {

    /**
     * The logger instance.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(BulkDeleteCatalogItemsNodeModel.class);

    /**
     * Constructor used for dialog creation.
     * 
     * @param configuration node description
     */
    protected BulkDeleteCatalogItemsNodeModel(final WebUINodeConfiguration configuration) {
        // Passing the settings class lets the base class create and load the settings object that
        // it later hands to execute and configure.
        super(configuration, BulkDeleteCatalogItemsNodeSettings.class);
    }

    /**
     * Constructor for factory.
     * 
     * @param inPorts input port types
     * @param outPorts output port types
     */
    protected BulkDeleteCatalogItemsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        // Port arrays come from the factory, and getNrInPorts later depends on their length to
        // decide whether a config input is present.
        super(inPorts, outPorts, BulkDeleteCatalogItemsNodeSettings.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final BulkDeleteCatalogItemsNodeSettings modelSettings) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;

        // With zero input ports the node uses the shared default config; otherwise port 0 must
        // carry a ConfigPortObjectSpec, or the cast below fails.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        //prepare URL
        final String serverUrl = configPortObjectSpec.getUrl();
        // The fixed path is appended to the server URL by plain string concatenation, so the URL
        // is expected to have no trailing path of its own.
        final String path = "/api/catalog-item-bulk-delete-jobs";

        // No query parameters are added, so the builder only rebuilds the parsed URL unchanged.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        //prepare Body
        final RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);

        //prepare client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        //add configured interceptors
        configPortObjectSpec.addInterceptors(clientBuilder);

        //add logging interceptor
        final var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY logs request and response lines, headers and bodies, and all of it goes to the node
        // logger at debug level, with the Authorization header value redacted.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor, the logger sees the request as it goes on the wire, including
        // headers OkHttp adds itself.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        // A fresh client is built on every execution, so no connection pool or interceptor state
        // is shared between runs.
        final OkHttpClient client = clientBuilder.build();

        //prepare request
        final Request.Builder requestBuilder = new Request.Builder();
        // A null body setting has become a zero-length body with no content type, while any other
        // string is sent as it is, typed as JSON.
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        // OkHttp rejects a POST without a body, so the body built above is passed, empty when no
        // body is set.
        requestBuilder.method("POST", requestBody);

        //prepare Headers
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        // Blocks until the response headers arrive, and network failures propagate out of execute
        // as exceptions that fail the node.
        final Response response = call.execute();

        // isSuccessful covers 200 to 299. For example, a 404 whose body reads "not found" throws
        // "Encountered HTTP status 404: not found", while an empty body leaves only the status in
        // the message.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();

            // Reads the whole error body into memory as a string to include it in the exception
            // text.
            final var errorBody = response.body().string();
            if (errorBody != null && !errorBody.isEmpty()) {
                message += ": " + errorBody;
            }
            throw new IOException(message);
        }

        // The mapper chosen by the result format setting builds the table from the response, and
        // this node always passes an empty response type.
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response,
                modelSettings.getResponseType());

        // The output shape mirrors configure: one table without an input, otherwise the table plus
        // the unchanged config object.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final BulkDeleteCatalogItemsNodeSettings modelSettings) throws InvalidSettingsException {

        // Validating first stops configure with a readable message on a missing revision or result
        // format, before getResponseMapper can fail with a bare exception.
        modelSettings.validateSettings();

        // The spec comes from the same mapper and response type that execute uses, so the declared
        // columns match the produced table.
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }
}
