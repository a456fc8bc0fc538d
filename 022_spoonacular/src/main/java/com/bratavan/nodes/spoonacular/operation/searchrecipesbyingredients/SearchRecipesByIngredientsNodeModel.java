/*
 * Runs the recipe search as one HTTP GET against the server URL from the incoming configuration
 * spec and turns the response into a data table. execute builds the query from enabled parameters
 * only, sends it through an OkHttp client extended by the configuration spec and a debug logging
 * interceptor, and fails on a non-success status. configure validates the settings and derives the
 * table spec from the same mapper and response type that execute uses, and both pass the
 * configuration on unchanged through the second output.
 */
package com.bratavan.nodes.spoonacular.operation.searchrecipesbyingredients;

import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

import java.io.File;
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
 * This is the model implementation of SearchRecipesByIngredients.
 */
class SearchRecipesByIngredientsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SearchRecipesByIngredientsNodeModel.class);

    /**
     * Starts at the defaults and is replaced by loadValidatedSettingsFrom; configure and execute
     * only read it.
     */
    private final SearchRecipesByIngredientsNodeSettings nodeSettings = new SearchRecipesByIngredientsNodeSettings();

    /**
     * Constructor for the node model.
     *
     * @param inPorts the input port types
     * @param outPorts the output port types
     */
    protected SearchRecipesByIngredientsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // Without an input port, the default configuration spec supplies the server URL and
        // interceptors.
        final ConfigPortObjectSpec configPortObjectSpec;
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/recipes/findByIngredients";

        // Parameters are appended in this fixed order, each only when its flag is set; for
        // example, ingredients "apple" and number 5 enabled give ?ingredients=apple&number=5.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (nodeSettings.ingredientsEnabled()) {
            urlBuilder.addQueryParameter("ingredients", String.valueOf(nodeSettings.ingredients()));
        }
        if (nodeSettings.numberEnabled()) {
            urlBuilder.addQueryParameter("number", String.valueOf(nodeSettings.number()));
        }
        if (nodeSettings.limitLicenseEnabled()) {
            urlBuilder.addQueryParameter("limitLicense", String.valueOf(nodeSettings.limitLicense()));
        }
        if (nodeSettings.rankingEnabled()) {
            urlBuilder.addQueryParameter("ranking", String.valueOf(nodeSettings.ranking()));
        }
        if (nodeSettings.ignorePantryEnabled()) {
            urlBuilder.addQueryParameter("ignorePantry", String.valueOf(nodeSettings.ignorePantry()));
        }

        final HttpUrl url = urlBuilder.build();

        // GET has no body; OkHttp rejects a non-null body for GET.
        final RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Lets the configuration add its interceptors before the logging interceptor is attached.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs full headers and bodies at debug level with the x-api-key header value redacted; as
        // a network interceptor it sees the request as finally sent.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);

        // The accept header comes from getResponseType, the same value later given to the mapper.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // Any status outside 200 to 299 fails the node, for example "Encountered HTTP status 401:
        // body text"; the body is appended only when non-empty.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if ((bodyString != null) && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The same response type that configure gave getSpec is passed here, so the rows fit the
        // announced spec.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }

        // The input configuration is forwarded unchanged so downstream nodes can reuse it.
        return new PortObject[] { responseTable, inObjects[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Swaps the specific message for a general prompt; validation here fails only when no
            // result format is set.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }

        // The second output spec is the input spec, matching the object execute forwards.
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
        // Writes every setting, including values of disabled parameters.
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // validateSettings accepts anything, so keys missing here are filled with the settings
        // class defaults.
        this.nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {}

    /**
     * Single response type shared by the accept header, getTable and getSpec.
     */
    private String getResponseType() {
        return "application/json";
    }
}
