/*
 * Sends a GET request to the "/recipes/findByNutrients" path of the server named in the incoming
 * config port, then turns the JSON response into a KNIME table. The settings object holds every
 * enabled/value pair, and each enabled pair becomes one query parameter. The config spec adds its
 * own interceptors to the HTTP client. configure reports the output specs, and execute produces
 * the matching port objects in the same order: the response table first, then the incoming config
 * object passed through unchanged. Settings reach the model through loadValidatedSettingsFrom and
 * are saved with saveSettingsTo.
 */
package com.bratavan.nodes.spoonacular.operation.searchrecipesbynutrients;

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
 * This is the model implementation.
 */
class SearchRecipesByNutrientsNodeModel extends NodeModel {

    /**
     * Receives the HTTP traffic that the logging interceptor in execute writes at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(SearchRecipesByNutrientsNodeModel.class);

    /**
     * Holds the only state of the model. execute and configure read it, the settings load and save
     * methods fill and persist it, and it also supplies the response mapper that builds the output
     * table and its spec.
     */
    private final SearchRecipesByNutrientsNodeSettings m_nodeSettings = new SearchRecipesByNutrientsNodeSettings();

    protected SearchRecipesByNutrientsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // setup HTTP client
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port there is no spec to read, so ConfigPortObjectSpec.DEFAULT supplies
        // the server URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
        }
        // The base URL and the fixed path are joined by plain string concatenation before parsing,
        // so any path already in the configured URL is kept ahead of "/recipes/findByNutrients".
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/recipes/findByNutrients";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // set up query parameters
        if (m_nodeSettings.minCarbsEnabled()) {
            // Each parameter is added only when its enabled flag is set, and the value is sent as
            // its String.valueOf form. Parameters appear in the order of these checks, not the
            // order in which the user enabled them. For example, if only minCarbs (10) and maxFat
            // (20) are enabled, the query becomes ?minCarbs=10&maxFat=20.
            urlBuilder.addQueryParameter("minCarbs", String.valueOf(m_nodeSettings.minCarbs()));
        }
        if (m_nodeSettings.maxCarbsEnabled()) {
            urlBuilder.addQueryParameter("maxCarbs", String.valueOf(m_nodeSettings.maxCarbs()));
        }
        if (m_nodeSettings.minProteinEnabled()) {
            urlBuilder.addQueryParameter("minProtein", String.valueOf(m_nodeSettings.minProtein()));
        }
        if (m_nodeSettings.maxProteinEnabled()) {
            urlBuilder.addQueryParameter("maxProtein", String.valueOf(m_nodeSettings.maxProtein()));
        }
        if (m_nodeSettings.minCaloriesEnabled()) {
            urlBuilder.addQueryParameter("minCalories", String.valueOf(m_nodeSettings.minCalories()));
        }
        if (m_nodeSettings.maxCaloriesEnabled()) {
            urlBuilder.addQueryParameter("maxCalories", String.valueOf(m_nodeSettings.maxCalories()));
        }
        if (m_nodeSettings.minFatEnabled()) {
            urlBuilder.addQueryParameter("minFat", String.valueOf(m_nodeSettings.minFat()));
        }
        if (m_nodeSettings.maxFatEnabled()) {
            urlBuilder.addQueryParameter("maxFat", String.valueOf(m_nodeSettings.maxFat()));
        }
        if (m_nodeSettings.minAlcoholEnabled()) {
            urlBuilder.addQueryParameter("minAlcohol", String.valueOf(m_nodeSettings.minAlcohol()));
        }
        if (m_nodeSettings.maxAlcoholEnabled()) {
            urlBuilder.addQueryParameter("maxAlcohol", String.valueOf(m_nodeSettings.maxAlcohol()));
        }
        if (m_nodeSettings.minCaffeineEnabled()) {
            urlBuilder.addQueryParameter("minCaffeine", String.valueOf(m_nodeSettings.minCaffeine()));
        }
        if (m_nodeSettings.maxCaffeineEnabled()) {
            urlBuilder.addQueryParameter("maxCaffeine", String.valueOf(m_nodeSettings.maxCaffeine()));
        }
        if (m_nodeSettings.minCopperEnabled()) {
            urlBuilder.addQueryParameter("minCopper", String.valueOf(m_nodeSettings.minCopper()));
        }
        if (m_nodeSettings.maxCopperEnabled()) {
            urlBuilder.addQueryParameter("maxCopper", String.valueOf(m_nodeSettings.maxCopper()));
        }
        if (m_nodeSettings.minCalciumEnabled()) {
            urlBuilder.addQueryParameter("minCalcium", String.valueOf(m_nodeSettings.minCalcium()));
        }
        if (m_nodeSettings.maxCalciumEnabled()) {
            urlBuilder.addQueryParameter("maxCalcium", String.valueOf(m_nodeSettings.maxCalcium()));
        }
        if (m_nodeSettings.minCholineEnabled()) {
            urlBuilder.addQueryParameter("minCholine", String.valueOf(m_nodeSettings.minCholine()));
        }
        if (m_nodeSettings.maxCholineEnabled()) {
            urlBuilder.addQueryParameter("maxCholine", String.valueOf(m_nodeSettings.maxCholine()));
        }
        if (m_nodeSettings.minCholesterolEnabled()) {
            urlBuilder.addQueryParameter("minCholesterol", String.valueOf(m_nodeSettings.minCholesterol()));
        }
        if (m_nodeSettings.maxCholesterolEnabled()) {
            urlBuilder.addQueryParameter("maxCholesterol", String.valueOf(m_nodeSettings.maxCholesterol()));
        }
        if (m_nodeSettings.minFluorideEnabled()) {
            urlBuilder.addQueryParameter("minFluoride", String.valueOf(m_nodeSettings.minFluoride()));
        }
        if (m_nodeSettings.maxFluorideEnabled()) {
            urlBuilder.addQueryParameter("maxFluoride", String.valueOf(m_nodeSettings.maxFluoride()));
        }
        if (m_nodeSettings.minSaturatedFatEnabled()) {
            urlBuilder.addQueryParameter("minSaturatedFat", String.valueOf(m_nodeSettings.minSaturatedFat()));
        }
        if (m_nodeSettings.maxSaturatedFatEnabled()) {
            urlBuilder.addQueryParameter("maxSaturatedFat", String.valueOf(m_nodeSettings.maxSaturatedFat()));
        }
        if (m_nodeSettings.minVitaminAEnabled()) {
            urlBuilder.addQueryParameter("minVitaminA", String.valueOf(m_nodeSettings.minVitaminA()));
        }
        if (m_nodeSettings.maxVitaminAEnabled()) {
            urlBuilder.addQueryParameter("maxVitaminA", String.valueOf(m_nodeSettings.maxVitaminA()));
        }
        if (m_nodeSettings.minVitaminCEnabled()) {
            urlBuilder.addQueryParameter("minVitaminC", String.valueOf(m_nodeSettings.minVitaminC()));
        }
        if (m_nodeSettings.maxVitaminCEnabled()) {
            urlBuilder.addQueryParameter("maxVitaminC", String.valueOf(m_nodeSettings.maxVitaminC()));
        }
        if (m_nodeSettings.minVitaminDEnabled()) {
            urlBuilder.addQueryParameter("minVitaminD", String.valueOf(m_nodeSettings.minVitaminD()));
        }
        if (m_nodeSettings.maxVitaminDEnabled()) {
            urlBuilder.addQueryParameter("maxVitaminD", String.valueOf(m_nodeSettings.maxVitaminD()));
        }
        if (m_nodeSettings.minVitaminEEnabled()) {
            urlBuilder.addQueryParameter("minVitaminE", String.valueOf(m_nodeSettings.minVitaminE()));
        }
        if (m_nodeSettings.maxVitaminEEnabled()) {
            urlBuilder.addQueryParameter("maxVitaminE", String.valueOf(m_nodeSettings.maxVitaminE()));
        }
        if (m_nodeSettings.minVitaminKEnabled()) {
            urlBuilder.addQueryParameter("minVitaminK", String.valueOf(m_nodeSettings.minVitaminK()));
        }
        if (m_nodeSettings.maxVitaminKEnabled()) {
            urlBuilder.addQueryParameter("maxVitaminK", String.valueOf(m_nodeSettings.maxVitaminK()));
        }
        if (m_nodeSettings.minVitaminB1Enabled()) {
            urlBuilder.addQueryParameter("minVitaminB1", String.valueOf(m_nodeSettings.minVitaminB1()));
        }
        if (m_nodeSettings.maxVitaminB1Enabled()) {
            urlBuilder.addQueryParameter("maxVitaminB1", String.valueOf(m_nodeSettings.maxVitaminB1()));
        }
        if (m_nodeSettings.minVitaminB2Enabled()) {
            urlBuilder.addQueryParameter("minVitaminB2", String.valueOf(m_nodeSettings.minVitaminB2()));
        }
        if (m_nodeSettings.maxVitaminB2Enabled()) {
            urlBuilder.addQueryParameter("maxVitaminB2", String.valueOf(m_nodeSettings.maxVitaminB2()));
        }
        if (m_nodeSettings.minVitaminB5Enabled()) {
            urlBuilder.addQueryParameter("minVitaminB5", String.valueOf(m_nodeSettings.minVitaminB5()));
        }
        if (m_nodeSettings.maxVitaminB5Enabled()) {
            urlBuilder.addQueryParameter("maxVitaminB5", String.valueOf(m_nodeSettings.maxVitaminB5()));
        }
        if (m_nodeSettings.minVitaminB3Enabled()) {
            urlBuilder.addQueryParameter("minVitaminB3", String.valueOf(m_nodeSettings.minVitaminB3()));
        }
        if (m_nodeSettings.maxVitaminB3Enabled()) {
            urlBuilder.addQueryParameter("maxVitaminB3", String.valueOf(m_nodeSettings.maxVitaminB3()));
        }
        if (m_nodeSettings.minVitaminB6Enabled()) {
            urlBuilder.addQueryParameter("minVitaminB6", String.valueOf(m_nodeSettings.minVitaminB6()));
        }
        if (m_nodeSettings.maxVitaminB6Enabled()) {
            urlBuilder.addQueryParameter("maxVitaminB6", String.valueOf(m_nodeSettings.maxVitaminB6()));
        }
        if (m_nodeSettings.minVitaminB12Enabled()) {
            urlBuilder.addQueryParameter("minVitaminB12", String.valueOf(m_nodeSettings.minVitaminB12()));
        }
        if (m_nodeSettings.maxVitaminB12Enabled()) {
            urlBuilder.addQueryParameter("maxVitaminB12", String.valueOf(m_nodeSettings.maxVitaminB12()));
        }
        if (m_nodeSettings.minFiberEnabled()) {
            urlBuilder.addQueryParameter("minFiber", String.valueOf(m_nodeSettings.minFiber()));
        }
        if (m_nodeSettings.maxFiberEnabled()) {
            urlBuilder.addQueryParameter("maxFiber", String.valueOf(m_nodeSettings.maxFiber()));
        }
        if (m_nodeSettings.minFolateEnabled()) {
            urlBuilder.addQueryParameter("minFolate", String.valueOf(m_nodeSettings.minFolate()));
        }
        if (m_nodeSettings.maxFolateEnabled()) {
            urlBuilder.addQueryParameter("maxFolate", String.valueOf(m_nodeSettings.maxFolate()));
        }
        if (m_nodeSettings.minFolicAcidEnabled()) {
            urlBuilder.addQueryParameter("minFolicAcid", String.valueOf(m_nodeSettings.minFolicAcid()));
        }
        if (m_nodeSettings.maxFolicAcidEnabled()) {
            urlBuilder.addQueryParameter("maxFolicAcid", String.valueOf(m_nodeSettings.maxFolicAcid()));
        }
        if (m_nodeSettings.minIodineEnabled()) {
            urlBuilder.addQueryParameter("minIodine", String.valueOf(m_nodeSettings.minIodine()));
        }
        if (m_nodeSettings.maxIodineEnabled()) {
            urlBuilder.addQueryParameter("maxIodine", String.valueOf(m_nodeSettings.maxIodine()));
        }
        if (m_nodeSettings.minIronEnabled()) {
            urlBuilder.addQueryParameter("minIron", String.valueOf(m_nodeSettings.minIron()));
        }
        if (m_nodeSettings.maxIronEnabled()) {
            urlBuilder.addQueryParameter("maxIron", String.valueOf(m_nodeSettings.maxIron()));
        }
        if (m_nodeSettings.minMagnesiumEnabled()) {
            urlBuilder.addQueryParameter("minMagnesium", String.valueOf(m_nodeSettings.minMagnesium()));
        }
        if (m_nodeSettings.maxMagnesiumEnabled()) {
            urlBuilder.addQueryParameter("maxMagnesium", String.valueOf(m_nodeSettings.maxMagnesium()));
        }
        if (m_nodeSettings.minManganeseEnabled()) {
            urlBuilder.addQueryParameter("minManganese", String.valueOf(m_nodeSettings.minManganese()));
        }
        if (m_nodeSettings.maxManganeseEnabled()) {
            urlBuilder.addQueryParameter("maxManganese", String.valueOf(m_nodeSettings.maxManganese()));
        }
        if (m_nodeSettings.minPhosphorusEnabled()) {
            urlBuilder.addQueryParameter("minPhosphorus", String.valueOf(m_nodeSettings.minPhosphorus()));
        }
        if (m_nodeSettings.maxPhosphorusEnabled()) {
            urlBuilder.addQueryParameter("maxPhosphorus", String.valueOf(m_nodeSettings.maxPhosphorus()));
        }
        if (m_nodeSettings.minPotassiumEnabled()) {
            urlBuilder.addQueryParameter("minPotassium", String.valueOf(m_nodeSettings.minPotassium()));
        }
        if (m_nodeSettings.maxPotassiumEnabled()) {
            urlBuilder.addQueryParameter("maxPotassium", String.valueOf(m_nodeSettings.maxPotassium()));
        }
        if (m_nodeSettings.minSeleniumEnabled()) {
            urlBuilder.addQueryParameter("minSelenium", String.valueOf(m_nodeSettings.minSelenium()));
        }
        if (m_nodeSettings.maxSeleniumEnabled()) {
            urlBuilder.addQueryParameter("maxSelenium", String.valueOf(m_nodeSettings.maxSelenium()));
        }
        if (m_nodeSettings.minSodiumEnabled()) {
            urlBuilder.addQueryParameter("minSodium", String.valueOf(m_nodeSettings.minSodium()));
        }
        if (m_nodeSettings.maxSodiumEnabled()) {
            urlBuilder.addQueryParameter("maxSodium", String.valueOf(m_nodeSettings.maxSodium()));
        }
        if (m_nodeSettings.minSugarEnabled()) {
            urlBuilder.addQueryParameter("minSugar", String.valueOf(m_nodeSettings.minSugar()));
        }
        if (m_nodeSettings.maxSugarEnabled()) {
            urlBuilder.addQueryParameter("maxSugar", String.valueOf(m_nodeSettings.maxSugar()));
        }
        if (m_nodeSettings.minZincEnabled()) {
            urlBuilder.addQueryParameter("minZinc", String.valueOf(m_nodeSettings.minZinc()));
        }
        if (m_nodeSettings.maxZincEnabled()) {
            urlBuilder.addQueryParameter("maxZinc", String.valueOf(m_nodeSettings.maxZinc()));
        }
        // Paging and result options follow the same enabled/value pattern as the nutrient limits.
        if (m_nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(m_nodeSettings.offset()));
        }
        if (m_nodeSettings.numberEnabled()) {
            urlBuilder.addQueryParameter("number", String.valueOf(m_nodeSettings.number()));
        }
        if (m_nodeSettings.randomEnabled()) {
            urlBuilder.addQueryParameter("random", String.valueOf(m_nodeSettings.random()));
        }
        if (m_nodeSettings.limitLicenseEnabled()) {
            urlBuilder.addQueryParameter("limitLicense", String.valueOf(m_nodeSettings.limitLicense()));
        }
        // The finished URL holds only the query parameters that were enabled. With none enabled,
        // it is the bare endpoint.
        final HttpUrl url = urlBuilder.build();

        // setup request
        final RequestBody requestBody = null;


        // A fresh client is built on each execution, so no connection or interceptor state carries
        // over between runs.
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec contributes its interceptors before the logging interceptor is added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level logs headers and full bodies of both the request and the response to LOGGER
        // at debug level.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The value of the x-api-key header is replaced in the log output, so the key does not
        // appear in debug logs.
        loggingInterceptor.redactHeader("x-api-key");
        // As a network interceptor it logs the request as it is sent, after any application-level
        // interceptors have changed it.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header and the mapper below use the same getResponseType value, so the
        // requested format matches the one that is parsed.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();

        // send request
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // This call blocks until the response headers arrive or an I/O error is thrown.
        final Response response = call.execute();
        // For a non-2xx status the whole error body is read into the exception message. For
        // example, a 401 with body "Unauthorized" gives "Encountered HTTP status 401:
        // Unauthorized", and an empty body leaves just "Encountered HTTP status 401".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // create output table
        final BufferedDataTable responseTable =
            m_nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The returned array must match the output ports. The incoming config object is passed on
        // as the second output, so later nodes can reuse the same server configuration.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // validate settings
        try {
            // This checks the settings held by the model, not any incoming settings. It fails here
            // at configure time rather than during execution.
            m_nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // The original exception's message is dropped in favour of one generic prompt to
            // configure the node.
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // create output spec
        final DataTableSpec responseSpec = m_nodeSettings.getResponseMapper().getSpec(getResponseType());

        // pass the config port through if there is one
        if (getNrInPorts() == 0) {
            // These specs mirror the order that execute returns: the response table spec first,
            // then the incoming config spec passed through.
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * The model keeps no internal data, so there is nothing to load. Results exist only in the
     * output ports.
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * There is nothing to save, because all of the model's state is in m_nodeSettings, which is
     * persisted through the settings methods.
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // Delegates to the settings object, which decides the keys and the format.
        // loadValidatedSettingsFrom must read back the same keys.
        m_nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // This replaces the values in the same settings instance that execute and configure read,
        // so the next run uses them.
        m_nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * No cached results or per-run state exist, so resetting has nothing to clear.
     */
    @Override
    protected void reset() {
    }

    /**
     * configure passes this to the mapper's getSpec, and execute passes it to both the accept
     * header and the mapper's getTable. That keeps the spec and the table consistent.
     */
    private String getResponseType() {
        return "application/json";
    }

}
