/*
 * Runs a bulk delete of catalog categories by sending one POST to the matching jobs endpoint and
 * turning the reply into a KNIME table. The connection comes from the first input port when there
 * is one, and from a default spec otherwise. It supplies both the base URL and the interceptors
 * for the OkHttp client. A debug logger is added, the body and revision header come from the
 * settings, and a successful response goes to the configured mapper. configure validates the
 * settings and returns matching specs, and any connection input is passed through as a second
 * output.
 */
package com.bratavan.nodes.klaviyo.operation.bulkdeletecatalogcategories;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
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

/**
 * This is the model implementation of Bulk Delete Catalog Categories. Bulk deletes catalog categories.
 *
 */
@SuppressWarnings({"restriction", "nls", "serial"})
class BulkDeleteCatalogCategoriesNodeModel extends WebUINodeModel<BulkDeleteCatalogCategoriesNodeSettings> {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(BulkDeleteCatalogCategoriesNodeModel.class);

    /**
     * Constructor for the node model.
     */
    protected BulkDeleteCatalogCategoriesNodeModel(final WebUINodeConfiguration config) {
        super(config, BulkDeleteCatalogCategoriesNodeSettings.class);
    }

    /**
     * Constructor for the node model.
     */    
    protected BulkDeleteCatalogCategoriesNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, BulkDeleteCatalogCategoriesNodeSettings.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final BulkDeleteCatalogCategoriesNodeSettings modelSettings) throws Exception {

        // A node without input ports falls back to ConfigPortObjectSpec.DEFAULT; with one, the
        // first input's spec is cast and must be of that type.
        final ConfigPortObjectSpec configPortObjectSpec =
                (getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

        final var serverUrl = configPortObjectSpec.getUrl(); // NOSONAR
        final var path = "/api/catalog-category-bulk-delete-jobs"; // NOSONAR
        // The path is appended by string concatenation, and the result is parsed as an OkHttp URL
        // before the builder is made.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder(); // NOSONAR

        var url = urlBuilder.build(); // NOSONAR
        // The body setting is sent as JSON. Without one, OkHttp still refuses a POST with a null body,
        // so an empty one with no media type is supplied.
        var body = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);

        // Prepare HTTP client
        final var clientBuilder = new OkHttpClient().newBuilder(); // NOSONAR
        // Interceptors supplied by the connection spec go on the builder first; the logger is
        // added after them and only then is the client built.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        // BODY level writes full headers and bodies at debug level, with the Authorization value
        // masked. As a network interceptor it sees the final request, after application
        // interceptors have changed it.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        var client = clientBuilder.build(); // NOSONAR

        // Create HTTP request
        var requestBuilder = new Request.Builder(); // NOSONAR
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", body); // NOSONAR
        // The revision setting was already checked as non-null and non-empty in configure, so the
        // header carries the configured value.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        var request = requestBuilder.build(); // NOSONAR

        // Fire request and evaluate response
        var call = client.newCall(request);
        exec.setProgress("Receiving response");
        var response = call.execute();
        // A status outside 200 to 299 becomes an IOException; e.g. a 404 with an empty body yields
        // just "Encountered HTTP status 404", since the suffix is added only for a non-empty body.
        if (!response.isSuccessful()) {
            String errorMsg = "Encountered HTTP status " + response.code();
            var errorBody = response.body().string();
            if (errorBody != null && !errorBody.isEmpty()) {
                errorMsg += ": " + errorBody;
            }
            throw new IOException(errorMsg);
        }

        // Map response body to output table
        var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // Return table as node output
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }

        // With an input port, the connection object is returned unchanged after the table, in the
        // order configure declares.
        return new PortObject[]{responseTable, inObjects[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final BulkDeleteCatalogCategoriesNodeSettings modelSettings)
            throws InvalidSettingsException {

        modelSettings.validateSettings();

        // Derives the spec from the same mapper and response type that execute passes, keeping
        // both methods on one table layout.
        var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }

        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }
}
