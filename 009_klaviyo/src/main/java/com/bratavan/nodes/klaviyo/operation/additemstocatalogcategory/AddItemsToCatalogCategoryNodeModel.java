/*
 * Sends a single POST to the items relationship endpoint of a catalog category and turns the reply
 * into a table. configure checks the settings and asks the selected response mapper for the output
 * spec. execute takes the server URL and interceptors from the config port spec, adds a debug
 * logging interceptor, and posts the body with a revision header. It then maps the response when
 * the status is successful. When an input port exists, its object is forwarded untouched as a
 * second output by both methods.
 */
package com.bratavan.nodes.klaviyo.operation.additemstocatalogcategory;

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

class AddItemsToCatalogCategoryNodeModel extends WebUINodeModel<AddItemsToCatalogCategoryNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(AddItemsToCatalogCategoryNodeModel.class);

    protected AddItemsToCatalogCategoryNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, AddItemsToCatalogCategoryNodeSettings.class);
    }

    protected AddItemsToCatalogCategoryNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, AddItemsToCatalogCategoryNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final AddItemsToCatalogCategoryNodeSettings modelSettings) throws Exception {
        // Without an input port, ConfigPortObjectSpec.DEFAULT provides URL and interceptors. With
        // one, the first input's spec is cast and must be a ConfigPortObjectSpec.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec)inObjects[0].getSpec();

        final String serverUrl = configPortObjectSpec.getUrl();
        // The encoded id replaces the {id} placeholder. A null id would become the text "null"
        // through String.valueOf, but validateSettings, run in configure, rejects null and empty
        // ids.
        final String path = "/api/catalog-categories/{id}/relationships/items"
                .replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

        // A base URL that OkHttp cannot parse yields null from HttpUrl.parse, so this line throws
        // a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        // The body setting is sent as JSON. Without one, POST still needs a non-null body in OkHttp,
        // so an empty byte array without a media type is used.
        final RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs full requests and responses, bodies included, at debug level while hiding the
        // Authorization header. It is registered as a network interceptor, after the interceptors
        // from the spec.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);

        // The revision setting goes out as a header on every request; a null value would be sent
        // as "null".
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));
        final Request request = requestBuilder.build();

        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");

        // Blocks for the response; network failures are thrown here as IOException.
        final Response response = call.execute();

        // A non-2xx status throws. For example, status 400 with body {"errors":[]} becomes
        // "Encountered HTTP status 400: {"errors":[]}", and an empty body adds nothing after the
        // code.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();

            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // The output array mirrors the spec array built in configure.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final AddItemsToCatalogCategoryNodeSettings modelSettings) throws InvalidSettingsException {
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

}
