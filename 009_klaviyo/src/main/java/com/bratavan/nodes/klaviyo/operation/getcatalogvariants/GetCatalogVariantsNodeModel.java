/*
 * Sends one GET request to the catalog-variants path of the configured server and turns the
 * JSON:API response into a KNIME table. The server URL and client interceptors come from the
 * config spec on the optional input port, or from the default spec when the node has no input
 * port. Each query parameter is added only when its enabled flag in the settings is on. A status
 * code outside 2xx raises an IOException. configure returns specs in the same order as execute
 * returns port objects: the response table first, then the passed-through config when there is an
 * input port.
 */
package com.bratavan.nodes.klaviyo.operation.getcatalogvariants;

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

class GetCatalogVariantsNodeModel extends WebUINodeModel<GetCatalogVariantsNodeSettings> {
    /**
     * Receives the HTTP request and response log lines at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCatalogVariantsNodeModel.class);

    /**
     * Both constructors hand the settings class to the framework, which creates, loads and saves
     * GetCatalogVariantsNodeSettings instances for this model.
     */
    protected GetCatalogVariantsNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetCatalogVariantsNodeSettings.class);
    }

    protected GetCatalogVariantsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetCatalogVariantsNodeSettings.class);
    }

    @Override
    @SuppressWarnings({"java:S2294", "java:S3776"})
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetCatalogVariantsNodeSettings modelSettings) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the DEFAULT spec supplies the URL and interceptors. Otherwise the
        // input spec is cast directly, so any other spec type fails with a ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final var serverUrl = configPortObjectSpec.getUrl();
        final var path = "/api/catalog-variants";

        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Each selected field becomes its own repeated parameter, so choosing title and sku sends
        // fields[catalog-variant] twice, once with each value, percent-encoded by OkHttp.
        if (modelSettings.fieldsCatalogVariantEnabled) {
            Arrays.stream(modelSettings.fieldsCatalogVariant).forEach(
                    value -> urlBuilder.addQueryParameter("fields[catalog-variant]", value.text));
        }
        // The filter expression is passed through as one parameter exactly as entered. It is not
        // parsed or checked here.
        if (modelSettings.filterEnabled) {
            urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }
        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
        if (modelSettings.sortEnabled) {
            urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
        }

        final HttpUrl url = urlBuilder.build();
        // Stays null because OkHttp's Request.Builder rejects a non-null body for the GET method.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec's interceptors are added first. Because the logger is a network
        // interceptor, it runs after the application interceptors and logs requests as they go on
        // the wire, including headers those interceptors add.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level logs headers and full payloads, so large responses also end up in the debug
        // log.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        logging.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(logging);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        // The revision header carries the settings value unchanged. configure has already rejected
        // a null or empty value.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");

        // Blocks until the response headers arrive. Connection or timeout failures propagate as
        // IOException.
        final Response response = call.execute();
        // For example, a 400 with a JSON error body produces "Encountered HTTP status 400: {...}",
        // while an empty body leaves just the status.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var errorBody = response.body().string();
            if (errorBody != null && !errorBody.isEmpty()) {
                message += ": " + errorBody;
            }
            throw new IOException(message);
        }

        // The mapper chosen by resultFormat reads the successful response body and builds the
        // output table.
        final BufferedDataTable responseTable =
                modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // The second output hands the incoming config object through unchanged, so downstream
        // nodes can reuse it.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetCatalogVariantsNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Validating here lets a missing revision or result format be reported when the node is
        // configured, before any request is sent.
        modelSettings.validateSettings();

        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }
}
