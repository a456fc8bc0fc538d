/*
 * Fetches one catalog category from a remote HTTP API by its ID and turns the JSON reply into a
 * KNIME table. configure validates the settings and derives the output spec from the chosen
 * response mapper. execute builds the URL from the optional config port's server URL, the ID and
 * any sparse-field query parameters, then sends a GET through an OkHttp client that carries the
 * config port's interceptors plus a debug logger, and maps the response. When an input port
 * exists, its config object is passed through unchanged as a second output, so both methods must
 * keep the same port order.
 */
package com.bratavan.nodes.klaviyo.operation.getcatalogcategory;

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

/**
 * Node model of the "GetCatalogCategory" node.
 * 
 * This node supports the following operations:
 * 
 * {@snippet : 
 * 
 *   GET /api/catalog-categories/{id}
 * }
 */
class GetCatalogCategoryNodeModel extends WebUINodeModel<GetCatalogCategoryNodeSettings> {

    /**
     * Receives OkHttp's request and response log lines at debug level only, so they show up only
     * when debug logging is enabled.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCatalogCategoryNodeModel.class);

    /**
     * Used when the ports come from a web UI configuration; passing the settings class lets the
     * framework create and persist GetCatalogCategoryNodeSettings.
     */
    protected GetCatalogCategoryNodeModel(WebUINodeConfiguration configuration) {
        super(configuration, GetCatalogCategoryNodeSettings.class);
    }

    protected GetCatalogCategoryNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetCatalogCategoryNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
        final GetCatalogCategoryNodeSettings modelSettings) throws Exception {

        // retrieve config input connection or use default
        var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
            : ((ConfigPortObjectSpec)inObjects[0].getSpec());

        // retrieve server url
        var serverUrl = configPortObjectSpec.getUrl();

        // build http url
        var path = "/api/catalog-categories/{id}";
        // String.valueOf would turn a null id into the text "null" rather than throwing; only
        // configure's validation rejects a null or empty id.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Each selected field becomes its own repeated query parameter, e.g. choices name and
        // updated give fields[catalog-category]=name and fields[catalog-category]=updated. When
        // the option is disabled, no parameter is sent, even though the array still holds its
        // default entry.
        if (modelSettings.fieldsCatalogCategoryEnabled) {
            Arrays.stream(modelSettings.fieldsCatalogCategory).forEach(
                v -> urlBuilder.addQueryParameter("fields[catalog-category]", v.text));
        }
        final var url = urlBuilder.build();

        // build http request body
        RequestBody requestBody = null;

        // build http client
        final var clientBuilder = new OkHttpClient().newBuilder();

        // add interceptors (e.g. for authentication)
        configPortObjectSpec.addInterceptors(clientBuilder);

        // add interceptor for log messages, keeping credentials out of the log
        final var loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // BODY level logs headers and full bodies; redacting Authorization masks that header's
        // value, which the config interceptors may add.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var client = clientBuilder.build();

        // build http request
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // A GET carries no body, so requestBody must stay null; OkHttp rejects a non-null body for
        // GET.
        requestBuilder.method("GET", requestBody);

        // update http request header
        requestBuilder.header("accept", modelSettings.getResponseType());
        // String.valueOf would send "null" if revision were null, which validateSettings rules out
        // during configure.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final var request = requestBuilder.build();

        // send request
        final var call = client.newCall(request);

        // retrieve response
        exec.setProgress("Receiving response");
        // Blocking call; network failures surface as an IOException thrown from execute.
        final var response = call.execute();

        // Any status outside 200 to 299 fails the node with an IOException whose message holds the
        // status and, if non-empty, the body text, e.g. "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final var body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }
            throw new IOException(message);
        }

        // map response to table
        final var responseTable = modelSettings.getResponseMapper()
            .getTable(exec, response, modelSettings.getResponseType());

        // Output order must match configure: the table first, then the unchanged config object
        // when an input port exists.
        return getNrInPorts() == 0 ? new PortObject[]{responseTable}
            : new PortObject[]{responseTable, inObjects[0]};
    }

    /**
     * Runs before execution so downstream nodes get the output spec; the spec depends only on the
     * settings, so it is known without calling the API.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
        final GetCatalogCategoryNodeSettings modelSettings) throws InvalidSettingsException {

        // validate settings
        modelSettings.validateSettings();

        // calculate spec of output table
        final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        return getNrInPorts() == 0 ? new PortObjectSpec[]{responseSpec}
            : new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }
}
