/*
 * Sends one GET request for the items of a catalog category and turns the reply into a KNIME
 * table. execute gets the base URL and extra interceptors from the connection config on input port
 * 0, or from the default config when the node has no input port. It then builds the path and query
 * string from the settings' enabled flags, sends the request through an OkHttp client with debug
 * logging, and hands the response to the mapper chosen in the settings. configure derives the same
 * output specs from the settings alone. When a config port is connected, both methods pass it
 * through as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.getitemsforcatalogcategory;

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

class GetItemsForCatalogCategoryNodeModel extends WebUINodeModel<GetItemsForCatalogCategoryNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetItemsForCatalogCategoryNodeModel.class);

    protected GetItemsForCatalogCategoryNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetItemsForCatalogCategoryNodeSettings.class);
    }

    protected GetItemsForCatalogCategoryNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes, GetItemsForCatalogCategoryNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inData, final ExecutionContext exec,
            final GetItemsForCatalogCategoryNodeSettings modelSettings) throws Exception {
        // Configure target URL
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default config applies; otherwise port 0 must carry a
        // ConfigPortObjectSpec, or the cast throws ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inData[0].getSpec();
        }
        final var baseUrl = configPortObjectSpec.getUrl();
        var path = "/api/catalog-categories/{id}/items";
        // The id is encoded before it replaces the single {id} placeholder, so the id's characters
        // end up inside one path segment.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        // HttpUrl.parse returns null when baseUrl plus path is not a valid http or https URL, and
        // newBuilder on the next line then throws NullPointerException.
        final var parsedUrl = HttpUrl.parse(baseUrl + path);
        final var urlBuilder = parsedUrl.newBuilder();
        // Each selected entry becomes its own repeated query parameter, not a comma-joined value:
        // choosing title and price adds fields[catalog-item] twice, once with title and once with
        // price.
        if (modelSettings.fieldsCatalogItemEnabled) {
            Arrays.stream(modelSettings.fieldsCatalogItem)//
            .forEach(e -> urlBuilder.addQueryParameter("fields[catalog-item]", e.text));
        }
        if (modelSettings.fieldsCatalogVariantEnabled) {
            Arrays.stream(modelSettings.fieldsCatalogVariant)//
            .forEach(e -> urlBuilder.addQueryParameter("fields[catalog-variant]", e.text));
        }
        // Each flag gates its parameter, so a value stays saved in the settings but is not sent
        // while its flag is off.
        if (modelSettings.filterEnabled) {
            urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }
        if (modelSettings.includeEnabled) {
            Arrays.stream(modelSettings.include)//
            .forEach(e -> urlBuilder.addQueryParameter("include", e.text));
        }
        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
        if (modelSettings.sortEnabled) {
            urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
        }
        final var url = urlBuilder.build();
        // OkHttp rejects a request body for GET, so the body passed to method must be null.
        final RequestBody body = null;
        final var httpClientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(httpClientBuilder);
        final var logging = new HttpLoggingInterceptor(LOGGER::debug);
        // BODY level writes full headers and bodies to the debug log, and the Authorization header
        // value is masked there.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");
        // Registered as a network interceptor, so it logs the request as it goes over the
        // connection.
        httpClientBuilder.addNetworkInterceptor(logging);
        final var httpClient = httpClientBuilder.build();
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", body);
        // Accept asks for the same media type that the mapper is later told to parse, and the
        // revision header selects the API revision.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final var request = requestBuilder.build();
        final var call = httpClient.newCall(request);
        exec.setProgress("Receiving response");
        final var response = call.execute();
        // A non-2xx status fails the node with an IOException. For example, a 404 with body
        // {"errors":[]} yields "Encountered HTTP status 404: {"errors":[]}", and an empty body
        // leaves just the status part.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var responseBody = response.body().string();
            if ((responseBody != null) && !responseBody.isEmpty()) {
                message += ": " + responseBody;
            }
            throw new IOException(message);
        }
        // The mapper chosen by resultFormat reads the response and writes the table through exec.
        final var responseTable = modelSettings.getResponseMapper().getTable(exec, response,
                modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inData[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetItemsForCatalogCategoryNodeSettings modelSettings) throws InvalidSettingsException {
        modelSettings.validateSettings();
        // The output spec comes from the mapper alone, so it is known before any request is sent.
        final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        // Keeps the same port layout as execute: the table first, then the config spec passed
        // through.
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

}
