/*
 * Runs one GET call against the catalog-item variants relationship endpoint and turns the reply
 * into a KNIME table. configure and execute share the same port layout. With no input port, the
 * connection comes from ConfigPortObjectSpec.DEFAULT and the table is the only output. With an
 * input port, its spec supplies the connection and the input object is passed through as a second
 * output. execute builds the URL from the settings, builds an OkHttp client with the spec's
 * interceptors plus body logging, sends the request synchronously, fails on a non-2xx status and
 * hands the reply to the mapper chosen in the settings.
 */
package com.bratavan.nodes.klaviyo.operation.getvariantidsforcatalogitem;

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

@SuppressWarnings({"restriction", "javadoc"})
class GetVariantIdsForCatalogItemNodeModel extends WebUINodeModel<GetVariantIdsForCatalogItemNodeSettings> {

    /**
     * Log to the KNIME console.
     */
    private final static NodeLogger LOGGER = NodeLogger.getLogger(GetVariantIdsForCatalogItemNodeModel.class);

    // Builds the node from a web UI configuration that declares its ports; passing the settings
    // class lets the framework create and persist GetVariantIdsForCatalogItemNodeSettings.
    protected GetVariantIdsForCatalogItemNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, GetVariantIdsForCatalogItemNodeSettings.class);
    }

    protected GetVariantIdsForCatalogItemNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, GetVariantIdsForCatalogItemNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final GetVariantIdsForCatalogItemNodeSettings modelSettings) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // No input port means there is no upstream connection node, so the default connection spec
        // is used; otherwise port 0 must carry a ConfigPortObjectSpec, or the cast fails with
        // ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        // Build url
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/catalog-items/{id}/relationships/variants";
        // The id is encoded as a path component before it replaces {id}, because the compound id
        // sits inside the path rather than in a query.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        // serverUrl followed by path must parse as an absolute HTTP(S) URL, since HttpUrl.parse
        // yields null otherwise.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each optional query parameter is added only when its enabled flag is set, so a value
        // left in a disabled field is never sent.
        if (modelSettings.filterEnabled) {
            urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
        }
        if (modelSettings.pageCursorEnabled) {
            urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
        }
        if (modelSettings.sortEnabled) {
            urlBuilder.addQueryParameter("sort", String.valueOf(modelSettings.sort));
        }
        HttpUrl url = urlBuilder.build();

        // Build request body
        final RequestBody requestBody = null;

        // Create a new client builder
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs full request and response bodies at debug level through the node logger, with the
        // Authorization header value redacted.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        // Build the client
        final OkHttpClient client = clientBuilder.build();

        // Build the request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // GET goes with a null body; OkHttp rejects a non-null body for GET, so requestBody must
        // stay null.
        requestBuilder.method("GET", requestBody);
        // The accept header uses the same media type that is later given to the mapper, and the
        // revision header carries the API version from the settings.
        requestBuilder.header("accept", modelSettings.getResponseType());
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the reply arrives; network failures surface here as IOException.
        final Response response = call.execute();
        // Any status outside 200–299 fails the node, and a non-empty error body is appended, e.g.
        // a 404 with body X gives "Encountered HTTP status 404: X".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String responseString = response.body().string();
            if (responseString != null && !responseString.isEmpty()) {
                message += ": " + responseString;
            }
            throw new IOException(message);
        }
        BufferedDataTable responseTable =
            modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            // The input connection object is returned as the second output, in the same order that
            // configure declares.
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final GetVariantIdsForCatalogItemNodeSettings modelSettings) throws InvalidSettingsException {
        // Validation runs before any spec is built, so a missing id, revision or result format
        // stops configuration with InvalidSettingsException.
        modelSettings.validateSettings();
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }
}
