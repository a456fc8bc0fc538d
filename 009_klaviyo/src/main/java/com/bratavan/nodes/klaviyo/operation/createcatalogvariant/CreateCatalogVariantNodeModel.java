/*
 * Creates a catalog variant by posting the configured JSON body to the catalog-variants endpoint
 * and mapping the reply into a KNIME table. configure only validates settings and asks the
 * selected mapper for the table spec. execute resolves the server and interceptors from the config
 * port, or from the default spec when there is no input, adds a debug logger, sends the request,
 * and fails on any non-success status. A present input port object is forwarded unchanged after
 * the response table.
 */
package com.bratavan.nodes.klaviyo.operation.createcatalogvariant;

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
 * Node model of the "KlaviyoCreateCatalogVariant" node.
 *
 */
class CreateCatalogVariantNodeModel extends WebUINodeModel<CreateCatalogVariantNodeSettings> {

    /**
     * Target of the HTTP logging interceptor; messages only appear when debug logging is on.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateCatalogVariantNodeModel.class);

    /**
     * @param configuration the corresponding {@link WebUINodeConfiguration}
     */
    protected CreateCatalogVariantNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, CreateCatalogVariantNodeSettings.class);
    }

    /**
     * @param inPorts the input port types
     * @param outPorts the output port types
     */
    protected CreateCatalogVariantNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts, CreateCatalogVariantNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
        final ExecutionContext exec, final CreateCatalogVariantNodeSettings modelSettings) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // The port count decides where the connection data comes from: the default config spec
        // when no port exists, otherwise the first port's spec, which must be a
        // ConfigPortObjectSpec for the cast to succeed.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        // Concatenated directly onto the server URL, so a base B yields B/api/catalog-variants.
        final String path = "/api/catalog-variants";

        // Build URL
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        // Build request body
        RequestBody requestBody = modelSettings.body != null
                ? RequestBody.create(modelSettings.body, MediaType.parse("application/json"))
                : RequestBody.create(new byte[0], null);


        // Build HTTP client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors supplied by the config spec go in before the logger, so their effects show
        // up in the logged request.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the log
        loggingInterceptor.redactHeader("Authorization");
        // Registered as a network interceptor, it logs the request as finally sent, bodies
        // included, with the Authorization header value masked.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        // Build request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // A POST needs a non-null body in OkHttp, so the earlier step replaces a null body setting
        // with an empty byte body without a media type.
        requestBuilder.method("POST", requestBody);
        requestBuilder.header("accept", modelSettings.getResponseType());
        // A null revision would turn into the text "null" here; configure blocks that case through
        // validateSettings.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();

        // Retrieve response
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Synchronous call; network failures throw IOException from here and abort execution.
        final Response response = call.execute();

        // For a non-success status the body is read in full and appended: 422 with body "bad"
        // becomes "Encountered HTTP status 422: bad"; an empty body gives only the status part.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // Mapping uses the mapper named by resultFormat and the same media type requested in the
        // accept header.
        final BufferedDataTable responseTable =
            modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // The returned array must fit the port layout: the table alone, or the table followed by
        // the untouched input object.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};

        }
    }

    /**
     * Computes the output specs without any request, using the same port-count branch as execute
     * so specs and objects correspond.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
        final CreateCatalogVariantNodeSettings modelSettings) throws InvalidSettingsException {
        modelSettings.validateSettings();
        final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};

        }
    }

}
