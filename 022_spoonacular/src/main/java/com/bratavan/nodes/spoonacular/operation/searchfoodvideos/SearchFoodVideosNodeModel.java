/*
 * Sends one HTTP GET to the food video search endpoint and turns the reply into a KNIME table. The
 * server address and client interceptors come from the configuration port spec, and each enabled
 * option in the node settings becomes a URL query parameter. The chosen response mapper converts
 * the JSON response into a table. configure validates the settings and predicts the output spec
 * using the same mapper and media type that execute uses. The input configuration object is passed
 * through unchanged as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.searchfoodvideos;

import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

/**
 * This is the model implementation of SearchFoodVideos.
 * Get food videos
 *
 */
class SearchFoodVideosNodeModel extends NodeModel {
    
    private static final NodeLogger LOGGER = NodeLogger.getLogger(SearchFoodVideosNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute. The dialog keeps its
     * own instance, and the two meet only through saved NodeSettings.
     */
    private final SearchFoodVideosNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     */
    protected SearchFoodVideosNodeModel(final PortType[] inPorts,
            final PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new SearchFoodVideosNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
            throws Exception {
        // With no input port the default spec is used; otherwise the spec of the incoming
        // configuration object supplies the base URL.
        final ConfigPortObjectSpec configPortObjectSpec = 
                getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final var serverUrl = configPortObjectSpec.getUrl();

        final var path = "/food/videos/search";
        final HttpUrl.Builder urlBuilder = HttpUrl
                .parse(serverUrl + path).newBuilder();
        
        // Only enabled options are sent, in this fixed order, and OkHttp percent-encodes each
        // value. Example: query "pasta salad" and number 5 enabled, all others off, gives
        // .../food/videos/search?query=pasta%20salad&number=5.
        if (nodeSettings.queryEnabled()) {
            urlBuilder.addQueryParameter("query", String.valueOf(nodeSettings.query()));
        }
        
        if (nodeSettings.typeEnabled()) {
            urlBuilder.addQueryParameter("type", String.valueOf(nodeSettings.type()));
        }
        
        if (nodeSettings.cuisineEnabled()) {
            urlBuilder.addQueryParameter("cuisine", String.valueOf(nodeSettings.cuisine()));
        }
        
        if (nodeSettings.dietEnabled()) {
            urlBuilder.addQueryParameter("diet", String.valueOf(nodeSettings.diet()));
        }
        
        if (nodeSettings.includeIngredientsEnabled()) {
            urlBuilder.addQueryParameter("includeIngredients", String.valueOf(nodeSettings.includeIngredients()));
        }
        
        if (nodeSettings.excludeIngredientsEnabled()) {
            urlBuilder.addQueryParameter("excludeIngredients", String.valueOf(nodeSettings.excludeIngredients()));
        }
        
        if (nodeSettings.minLengthEnabled()) {
            urlBuilder.addQueryParameter("minLength", String.valueOf(nodeSettings.minLength()));
        }
        
        if (nodeSettings.maxLengthEnabled()) {
            urlBuilder.addQueryParameter("maxLength", String.valueOf(nodeSettings.maxLength()));
        }
        
        if (nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        }
        
        if (nodeSettings.numberEnabled()) {
            urlBuilder.addQueryParameter("number", String.valueOf(nodeSettings.number()));
        }
            final var url = urlBuilder.build();

        // build request body
        final RequestBody req = null;
        
        // build client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration spec adds its own interceptors to the client before the logging
        // interceptor is attached.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs full request and response bodies at debug level. As a network interceptor it sees
        // the request as it goes out on the wire, including headers added by earlier interceptors,
        // and the x-api-key header value is masked.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        // build request
        final Request.Builder builder = new Request.Builder();
        builder.url(url);
        exec.setProgress("Sending request");
        // OkHttp rejects a request body on GET, so the body passed here has to be null.
        builder.method("GET", req);
        // Asks for JSON, and the same media type is handed to the mapper so the parsing matches
        // what was requested.
        builder.header("accept", getResponseType());
        final var httpReq = builder.build();
        final var call = client.newCall(httpReq);

        // execute request
        final Response response;
        exec.setProgress("Receiving response");
        // Blocks until the response arrives. Network failures surface as an IOException and fail
        // the node.
        response = call.execute();
        // Any status outside 200 to 299 fails the node. A non-empty response body is appended to
        // the message, giving for example "Encountered HTTP status 401: ...".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }
            throw new IOException(message);
        }
        final var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }
        // The second output forwards the unchanged input configuration object, matching the two
        // output ports declared by the factory.
        return new PortObject[]{responseTable, inObjects[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // The original validation message is replaced with a generic prompt to configure the
            // node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        
        // The spec depends only on the mapper and the media type, so it is known before any
        // request is sent.
        final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // Settings load without a separate check because validateSettings does nothing. Incomplete
        // settings are rejected later in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * One fixed media type, shared by the accept header, the mapper's table conversion and its
     * output spec.
     */
    private String getResponseType() {
        return "application/json";
    }

}
