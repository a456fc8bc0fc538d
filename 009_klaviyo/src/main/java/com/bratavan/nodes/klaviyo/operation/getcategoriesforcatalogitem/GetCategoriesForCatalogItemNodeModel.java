/*
 * Sends one GET request for the categories of a single catalog item and turns the response into a
 * KNIME table. configure validates the settings and reports the output spec from the chosen
 * response mapper, with no network access. execute takes the base URL and interceptors from the
 * optional connection port, adds the settings as path and query values, and sends the request
 * through an OkHttp client that also has a debug logger. The same mapper then builds the table.
 * When an input port exists, its object is passed through unchanged as a second output, so
 * configure and execute must return the same ports in the same order.
 */
package com.bratavan.nodes.klaviyo.operation.getcategoriesforcatalogitem;

import com.bratavan.nodes.klaviyo.Utils;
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

class GetCategoriesForCatalogItemNodeModel
    extends
        WebUINodeModel<GetCategoriesForCatalogItemNodeSettings> {

    /**
     * Receives the HTTP wire log from the logging interceptor, at debug level only.
     */
    private static final NodeLogger LOGGER =
        NodeLogger.getLogger(GetCategoriesForCatalogItemNodeModel.class);

    protected GetCategoriesForCatalogItemNodeModel(
            final WebUINodeConfiguration configuration) {
        super(configuration, GetCategoriesForCatalogItemNodeSettings.class);
    }

    /**
     * Takes explicit port types; the number of in-ports decides below whether a connection spec is
     * read and passed through.
     */
    protected GetCategoriesForCatalogItemNodeModel(
            final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes,
            GetCategoriesForCatalogItemNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec,
            final GetCategoriesForCatalogItemNodeSettings modelSettings)
            throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port, the default connection spec supplies the base URL and
        // interceptors. With one, port 0 must carry a ConfigPortObjectSpec, and any other spec
        // type fails here with a ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = ((ConfigPortObjectSpec)inObjects[0].getSpec());
        }
        var serverUrl = configPortObjectSpec.getUrl();
        var path = "/api/catalog-items/{id}/categories";
        // The id goes through the path-component encoder before it replaces the {id} placeholder.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(
            String.valueOf(modelSettings.id)));
        // HttpUrl.parse returns null for a base URL it cannot parse, so newBuilder then throws a
        // NullPointerException.
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (modelSettings.fieldsCatalogCategoryEnabled) {
            // Each selected field name becomes its own repeated parameter. With ["name","updated"]
            // the query gets fields[catalog-category]=name and fields[catalog-category]=updated,
            // and an empty array adds none.
            Arrays.stream(modelSettings.fieldsCatalogCategory)
                .forEach(v -> urlBuilder.addQueryParameter("fields[catalog-category]",
                    v.text));
        }
        // Each optional parameter is added only when its enable flag is set, whatever value is
        // stored.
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
        var httpUrl = urlBuilder.build();
        RequestBody body = null;
        var clientBuilder = new OkHttpClient().newBuilder();
        // The connection's interceptors are added as application interceptors, while the logger is
        // a network interceptor. It therefore runs after them and sees any headers they add, which
        // is why Authorization is redacted.
        configPortObjectSpec.addInterceptors(clientBuilder);
        var loggingInterceptor =
            new HttpLoggingInterceptor(
                message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        var client = clientBuilder.build();
        var builder = new Request.Builder();
        builder.url(httpUrl);
        exec.setProgress("Sending request");
        // OkHttp rejects a non-null body for GET, so the body stays null.
        builder.method("GET", body);
        builder.header("accept", modelSettings.getResponseType());
        builder.header("revision", String.valueOf(modelSettings.revision));
        var request = builder.build();
        var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // This is a blocking call on the executing thread; network failures surface here as
        // IOException.
        var response = call.execute();
        // A non-2xx status fails the node with the code and, if there is one, the body text. For
        // example, a 404 with body {"errors":[]} gives "Encountered HTTP status 404:
        // {"errors":[]}".
        if (!response.isSuccessful()) {
            var msg = "Encountered HTTP status " + response.code();
            var responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                msg += ": " + responseBody;
            }
            throw new IOException(msg);
        }
        // The mapper reads the successful response itself, using the same media type that
        // configure used to build the spec.
        var table = modelSettings.getResponseMapper()
            .getTable(exec, response, modelSettings.getResponseType());
        // Output order matches configure: the table first, then the unchanged input object.
        if (getNrInPorts() == 0) {
            return new PortObject[] { table } ;
        } else {
            return new PortObject[] { table, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetCategoriesForCatalogItemNodeSettings modelSettings)
            throws InvalidSettingsException {
        // Validation runs at configure time, so a missing id, revision or result format fails
        // before any request is made.
        modelSettings.validateSettings();
        var spec = modelSettings.getResponseMapper()
            .getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { spec } ;
        } else {
            return new PortObjectSpec[] { spec, inSpecs[0] };
        }
    }
}
