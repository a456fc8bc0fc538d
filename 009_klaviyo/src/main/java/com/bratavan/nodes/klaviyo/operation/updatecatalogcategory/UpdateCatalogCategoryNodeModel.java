/*
 * Updates one catalog category with a PATCH request and maps the reply to a KNIME table. execute
 * resolves the connection spec, fills the category id into the path, sends the JSON body with
 * accept and revision headers, and fails on any non-2xx status before the mapper chosen in the
 * settings builds the table. configure validates the same settings and returns the matching spec.
 * When an input port exists, both methods also pass the connection input through as a second
 * output.
 */
package com.bratavan.nodes.klaviyo.operation.updatecatalogcategory;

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

/**
 * Node model for the Update Catalog Category node.
 */
class UpdateCatalogCategoryNodeModel extends WebUINodeModel<UpdateCatalogCategoryNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateCatalogCategoryNodeModel.class);

    protected UpdateCatalogCategoryNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, UpdateCatalogCategoryNodeSettings.class);
    }

    protected UpdateCatalogCategoryNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, UpdateCatalogCategoryNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
        final UpdateCatalogCategoryNodeSettings modelSettings) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default connection spec applies; otherwise the first input's spec
        // is cast to ConfigPortObjectSpec, which throws ClassCastException for any other spec
        // type.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        var serverUrl = configPortObjectSpec.getUrl();

        // Create request
        String path = "/api/catalog-categories/{id}";
        // The compound id, with its ::: separators, passes through Utils.encodeUrlPathComponent
        // before it is substituted, and the path is then joined to the server URL by plain
        // concatenation.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();

        // OkHttp will not build a PATCH request with a null body, so a null setting becomes a
        // zero-length body with no content type.
        RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Set up request logging
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // Full bodies and headers go to the debug log, with the Authorization value masked;
        // registering this as a network interceptor logs the request as actually sent.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        var client = clientBuilder.build();
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        requestBuilder.method("PATCH", requestBody);

        requestBuilder.header("accept", modelSettings.getResponseType());

        // The API revision travels as a header, alongside an accept header holding the same media
        // type the mapper expects.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        var request = requestBuilder.build();
        var call = client.newCall(request);

        // Process response
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Any status outside 200–299 throws: a 400 with body {"errors":[]} yields "Encountered
        // HTTP status 400: {"errors":[]}", while an empty body leaves just the status text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        BufferedDataTable responseTable =
            modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
        // The output shape must match configure: the table alone, or the table plus the unchanged
        // connection input.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
        final UpdateCatalogCategoryNodeSettings modelSettings) throws InvalidSettingsException {

        // Failing here stops the node at configure time when id, revision or result format is
        // missing, before execute runs.
        modelSettings.validateSettings();
        DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

}
