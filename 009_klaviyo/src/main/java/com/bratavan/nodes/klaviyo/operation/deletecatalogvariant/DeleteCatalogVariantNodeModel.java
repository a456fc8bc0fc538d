/*
 * Deletes one catalog variant with an HTTP DELETE request and maps the response into a single
 * output table. configure checks the settings and returns the spec of the response table. execute
 * builds the URL from the connection spec and the id setting, then sends the request through an
 * OkHttp client that carries the spec's interceptors plus a debug logger, and throws on any
 * non-success status. With an input port present, the incoming connection object is forwarded as a
 * second output, so configure and execute must keep the same port order.
 */
package com.bratavan.nodes.klaviyo.operation.deletecatalogvariant;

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

/**
 * Node model for the Delete Catalog Variant node.
 */
class DeleteCatalogVariantNodeModel extends WebUINodeModel<DeleteCatalogVariantNodeSettings> {

    /**
     * Receives the HTTP exchange that the logging interceptor created in execute writes at debug
     * level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteCatalogVariantNodeModel.class);

    protected DeleteCatalogVariantNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, DeleteCatalogVariantNodeSettings.class);
    }

    protected DeleteCatalogVariantNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, DeleteCatalogVariantNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final DeleteCatalogVariantNodeSettings modelSettings) throws Exception {

        // prepare URL
        final ConfigPortObjectSpec configPortObjectSpec = 
                this.getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        // The spec chosen above gives the base URL that the variant path is appended to. It is the
        // default spec when there is no input port, and otherwise the spec of the first input.
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/catalog-variants/{id}";
        // A null id would become the text "null" through String.valueOf, but configure rejects
        // null and empty ids first. The output of Utils.encodeUrlPathComponent fills the {id}
        // placeholder.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        // Base URL and path are concatenated as strings. HttpUrl.parse returns null when the
        // result is not a well-formed http or https URL, and newBuilder then throws
        // NullPointerException before anything is sent.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        // prepare body
        final RequestBody requestBody = null;

        // build client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The spec's interceptors come first. Because the logger below is added as a network
        // interceptor, it runs after all application interceptors and records the request as sent.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> {
            LOGGER.debug(msg);
        });
        // BODY level logs headers and bodies in both directions. Redaction hides only the
        // Authorization value in the log, not in the request.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        // build request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // A null body is allowed for DELETE in OkHttp because the method does not require one.
        requestBuilder.method("DELETE", requestBody);
        // header replaces any earlier revision header on this builder. Its value selects the API
        // endpoint revision.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        Request request = requestBuilder.build();

        // execute
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives and throws IOException if the network call fails.
        Response response = call.execute();

        // confirm success
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // string() consumes and closes the error body. A non-empty body is appended, so a 404
            // with body X gives "Encountered HTTP status 404: X".
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // process result
        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // The number of outputs follows the number of inputs. The connection port object is passed
        // through unchanged as the second output.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
            final DeleteCatalogVariantNodeSettings modelSettings) throws InvalidSettingsException {
        // Validation comes before getResponseMapper, so a missing result format surfaces as
        // InvalidSettingsException rather than as a NoSuchElementException from the lookup.
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

}
