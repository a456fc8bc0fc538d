/*
 * Sends one GET request to the recipes complexSearch path of the server named by the incoming
 * config and turns the JSON reply into a table. execute takes the config spec, or the DEFAULT spec
 * when there is no input port. It adds each query parameter whose setting is enabled, builds an
 * HTTP client with the config's interceptors and a debug logger, and passes a successful response
 * to the settings' response mapper. configure validates the same settings and asks the same mapper
 * for the table spec. The settings object is the node's only state: loadValidatedSettingsFrom
 * fills it and saveSettingsTo writes it out.
 */
package com.bratavan.nodes.spoonacular.operation.searchrecipes;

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
 * This is an example implementation of the node model of the
 * "SearchRecipes" node.
 * Search recipes quickly using various recipe parameters such as diet, intolerances, etc.
 *
 */
class SearchRecipesNodeModel extends NodeModel {

    /** The NodeLogger instance. */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(SearchRecipesNodeModel.class);

    /**
     * Holds every enabled flag and value plus the response mapper. configure, execute and the load
     * and save methods all work on this one instance, so a change made through
     * loadValidatedSettingsFrom is seen by the next configure and execute.
     */
    private final SearchRecipesNodeSettings nodeSettings = new SearchRecipesNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected SearchRecipesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        // The port arrays come from the factory: one config input, and a table plus a config
        // object as outputs.
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // The spec is chosen once and drives both the server URL and the client interceptors
        // below. With no input port, DEFAULT stands in. Otherwise the spec of the object on port 0
        // is used.
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/recipes/complexSearch";
        // The fixed path is appended to the server URL string as it is. HttpUrl.parse returns null
        // for a string it cannot parse, so a malformed server URL ends execution here with a
        // NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // Each parameter is added only when its Enabled flag is set, and a disabled one is left
        // out of the URL entirely rather than sent empty. addQueryParameter percent-encodes the
        // value, so spaces or commas in a setting are encoded instead of breaking the query
        // string. If a setting returns a null object, String.valueOf turns it into the literal
        // text null.
        if (nodeSettings.queryEnabled()) {
            urlBuilder.addQueryParameter("query", String.valueOf(nodeSettings.query()));
        }
        if (nodeSettings.cuisineEnabled()) {
            urlBuilder.addQueryParameter("cuisine", String.valueOf(nodeSettings.cuisine()));
        }
        if (nodeSettings.excludeCuisineEnabled()) {
            urlBuilder.addQueryParameter("excludeCuisine", String.valueOf(nodeSettings.excludeCuisine()));
        }
        if (nodeSettings.dietEnabled()) {
            urlBuilder.addQueryParameter("diet", String.valueOf(nodeSettings.diet()));
        }
        // Parameters appear in the URL in the order of these checks. For example, with only query
        // set to pasta and diet set to vegan enabled, the URL ends in ?query=pasta&diet=vegan,
        // whatever order they were enabled in.
        if (nodeSettings.intolerancesEnabled()) {
            urlBuilder.addQueryParameter("intolerances", String.valueOf(nodeSettings.intolerances()));
        }
        if (nodeSettings.equipmentEnabled()) {
            urlBuilder.addQueryParameter("equipment", String.valueOf(nodeSettings.equipment()));
        }
        if (nodeSettings.includeIngredientsEnabled()) {
            urlBuilder.addQueryParameter("includeIngredients", String.valueOf(nodeSettings.includeIngredients()));
        }
        if (nodeSettings.excludeIngredientsEnabled()) {
            urlBuilder.addQueryParameter("excludeIngredients", String.valueOf(nodeSettings.excludeIngredients()));
        }
        if (nodeSettings.typeEnabled()) {
            urlBuilder.addQueryParameter("type", String.valueOf(nodeSettings.type()));
        }
        // For a boolean setting, String.valueOf gives true or false. A disabled flag sends nothing
        // at all, which is a different request from sending instructionsRequired=false.
        if (nodeSettings.instructionsRequiredEnabled()) {
            urlBuilder.addQueryParameter("instructionsRequired", String.valueOf(nodeSettings.instructionsRequired()));
        }
        if (nodeSettings.fillIngredientsEnabled()) {
            urlBuilder.addQueryParameter("fillIngredients", String.valueOf(nodeSettings.fillIngredients()));
        }
        if (nodeSettings.addRecipeInformationEnabled()) {
            urlBuilder.addQueryParameter("addRecipeInformation", String.valueOf(nodeSettings.addRecipeInformation()));
        }
        if (nodeSettings.addRecipeNutritionEnabled()) {
            urlBuilder.addQueryParameter("addRecipeNutrition", String.valueOf(nodeSettings.addRecipeNutrition()));
        }
        if (nodeSettings.authorEnabled()) {
            urlBuilder.addQueryParameter("author", String.valueOf(nodeSettings.author()));
        }
        if (nodeSettings.tagsEnabled()) {
            urlBuilder.addQueryParameter("tags", String.valueOf(nodeSettings.tags()));
        }
        if (nodeSettings.recipeBoxIdEnabled()) {
            urlBuilder.addQueryParameter("recipeBoxId", String.valueOf(nodeSettings.recipeBoxId()));
        }
        if (nodeSettings.titleMatchEnabled()) {
            urlBuilder.addQueryParameter("titleMatch", String.valueOf(nodeSettings.titleMatch()));
        }
        // Numbers are sent as their Java text form, which depends on the type the settings return.
        // For example, 45 becomes maxReadyTime=45 for an int, but maxReadyTime=45.0 for a double.
        if (nodeSettings.maxReadyTimeEnabled()) {
            urlBuilder.addQueryParameter("maxReadyTime", String.valueOf(nodeSettings.maxReadyTime()));
        }
        if (nodeSettings.ignorePantryEnabled()) {
            urlBuilder.addQueryParameter("ignorePantry", String.valueOf(nodeSettings.ignorePantry()));
        }
        if (nodeSettings.sortEnabled()) {
            urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
        }
        if (nodeSettings.sortDirectionEnabled()) {
            urlBuilder.addQueryParameter("sortDirection", String.valueOf(nodeSettings.sortDirection()));
        }
        // Each nutrient has a min and a max with independent flags, so either bound can be sent
        // alone. The two values are not compared here, so a min above its max is passed to the
        // server as given.
        if (nodeSettings.minCarbsEnabled()) {
            urlBuilder.addQueryParameter("minCarbs", String.valueOf(nodeSettings.minCarbs()));
        }
        if (nodeSettings.maxCarbsEnabled()) {
            urlBuilder.addQueryParameter("maxCarbs", String.valueOf(nodeSettings.maxCarbs()));
        }
        if (nodeSettings.minProteinEnabled()) {
            urlBuilder.addQueryParameter("minProtein", String.valueOf(nodeSettings.minProtein()));
        }
        if (nodeSettings.maxProteinEnabled()) {
            urlBuilder.addQueryParameter("maxProtein", String.valueOf(nodeSettings.maxProtein()));
        }
        if (nodeSettings.minCaloriesEnabled()) {
            urlBuilder.addQueryParameter("minCalories", String.valueOf(nodeSettings.minCalories()));
        }
        if (nodeSettings.maxCaloriesEnabled()) {
            urlBuilder.addQueryParameter("maxCalories", String.valueOf(nodeSettings.maxCalories()));
        }
        if (nodeSettings.minFatEnabled()) {
            urlBuilder.addQueryParameter("minFat", String.valueOf(nodeSettings.minFat()));
        }
        if (nodeSettings.maxFatEnabled()) {
            urlBuilder.addQueryParameter("maxFat", String.valueOf(nodeSettings.maxFat()));
        }
        if (nodeSettings.minAlcoholEnabled()) {
            urlBuilder.addQueryParameter("minAlcohol", String.valueOf(nodeSettings.minAlcohol()));
        }
        if (nodeSettings.maxAlcoholEnabled()) {
            urlBuilder.addQueryParameter("maxAlcohol", String.valueOf(nodeSettings.maxAlcohol()));
        }
        if (nodeSettings.minCaffeineEnabled()) {
            urlBuilder.addQueryParameter("minCaffeine", String.valueOf(nodeSettings.minCaffeine()));
        }
        if (nodeSettings.maxCaffeineEnabled()) {
            urlBuilder.addQueryParameter("maxCaffeine", String.valueOf(nodeSettings.maxCaffeine()));
        }
        if (nodeSettings.minCopperEnabled()) {
            urlBuilder.addQueryParameter("minCopper", String.valueOf(nodeSettings.minCopper()));
        }
        if (nodeSettings.maxCopperEnabled()) {
            urlBuilder.addQueryParameter("maxCopper", String.valueOf(nodeSettings.maxCopper()));
        }
        if (nodeSettings.minCalciumEnabled()) {
            urlBuilder.addQueryParameter("minCalcium", String.valueOf(nodeSettings.minCalcium()));
        }
        if (nodeSettings.maxCalciumEnabled()) {
            urlBuilder.addQueryParameter("maxCalcium", String.valueOf(nodeSettings.maxCalcium()));
        }
        if (nodeSettings.minCholineEnabled()) {
            urlBuilder.addQueryParameter("minCholine", String.valueOf(nodeSettings.minCholine()));
        }
        if (nodeSettings.maxCholineEnabled()) {
            urlBuilder.addQueryParameter("maxCholine", String.valueOf(nodeSettings.maxCholine()));
        }
        if (nodeSettings.minCholesterolEnabled()) {
            urlBuilder.addQueryParameter("minCholesterol", String.valueOf(nodeSettings.minCholesterol()));
        }
        if (nodeSettings.maxCholesterolEnabled()) {
            urlBuilder.addQueryParameter("maxCholesterol", String.valueOf(nodeSettings.maxCholesterol()));
        }
        if (nodeSettings.minFluorideEnabled()) {
            urlBuilder.addQueryParameter("minFluoride", String.valueOf(nodeSettings.minFluoride()));
        }
        if (nodeSettings.maxFluorideEnabled()) {
            urlBuilder.addQueryParameter("maxFluoride", String.valueOf(nodeSettings.maxFluoride()));
        }
        // Each of these min and max pairs works like the carbs pair above: one flag and one value
        // per bound. Adding a new filter means adding its setting pair and one more guarded
        // addQueryParameter call in this chain.
        if (nodeSettings.minSaturatedFatEnabled()) {
            urlBuilder.addQueryParameter("minSaturatedFat", String.valueOf(nodeSettings.minSaturatedFat()));
        }
        if (nodeSettings.maxSaturatedFatEnabled()) {
            urlBuilder.addQueryParameter("maxSaturatedFat", String.valueOf(nodeSettings.maxSaturatedFat()));
        }
        if (nodeSettings.minVitaminAEnabled()) {
            urlBuilder.addQueryParameter("minVitaminA", String.valueOf(nodeSettings.minVitaminA()));
        }
        if (nodeSettings.maxVitaminAEnabled()) {
            urlBuilder.addQueryParameter("maxVitaminA", String.valueOf(nodeSettings.maxVitaminA()));
        }
        if (nodeSettings.minVitaminCEnabled()) {
            urlBuilder.addQueryParameter("minVitaminC", String.valueOf(nodeSettings.minVitaminC()));
        }
        if (nodeSettings.maxVitaminCEnabled()) {
            urlBuilder.addQueryParameter("maxVitaminC", String.valueOf(nodeSettings.maxVitaminC()));
        }
        if (nodeSettings.minVitaminDEnabled()) {
            urlBuilder.addQueryParameter("minVitaminD", String.valueOf(nodeSettings.minVitaminD()));
        }
        if (nodeSettings.maxVitaminDEnabled()) {
            urlBuilder.addQueryParameter("maxVitaminD", String.valueOf(nodeSettings.maxVitaminD()));
        }
        if (nodeSettings.minVitaminEEnabled()) {
            urlBuilder.addQueryParameter("minVitaminE", String.valueOf(nodeSettings.minVitaminE()));
        }
        if (nodeSettings.maxVitaminEEnabled()) {
            urlBuilder.addQueryParameter("maxVitaminE", String.valueOf(nodeSettings.maxVitaminE()));
        }
        if (nodeSettings.minVitaminKEnabled()) {
            urlBuilder.addQueryParameter("minVitaminK", String.valueOf(nodeSettings.minVitaminK()));
        }
        if (nodeSettings.maxVitaminKEnabled()) {
            urlBuilder.addQueryParameter("maxVitaminK", String.valueOf(nodeSettings.maxVitaminK()));
        }
        if (nodeSettings.minVitaminB1Enabled()) {
            urlBuilder.addQueryParameter("minVitaminB1", String.valueOf(nodeSettings.minVitaminB1()));
        }
        if (nodeSettings.maxVitaminB1Enabled()) {
            urlBuilder.addQueryParameter("maxVitaminB1", String.valueOf(nodeSettings.maxVitaminB1()));
        }
        if (nodeSettings.minVitaminB2Enabled()) {
            urlBuilder.addQueryParameter("minVitaminB2", String.valueOf(nodeSettings.minVitaminB2()));
        }
        if (nodeSettings.maxVitaminB2Enabled()) {
            urlBuilder.addQueryParameter("maxVitaminB2", String.valueOf(nodeSettings.maxVitaminB2()));
        }
        if (nodeSettings.minVitaminB5Enabled()) {
            urlBuilder.addQueryParameter("minVitaminB5", String.valueOf(nodeSettings.minVitaminB5()));
        }
        if (nodeSettings.maxVitaminB5Enabled()) {
            urlBuilder.addQueryParameter("maxVitaminB5", String.valueOf(nodeSettings.maxVitaminB5()));
        }
        if (nodeSettings.minVitaminB3Enabled()) {
            urlBuilder.addQueryParameter("minVitaminB3", String.valueOf(nodeSettings.minVitaminB3()));
        }
        if (nodeSettings.maxVitaminB3Enabled()) {
            urlBuilder.addQueryParameter("maxVitaminB3", String.valueOf(nodeSettings.maxVitaminB3()));
        }
        if (nodeSettings.minVitaminB6Enabled()) {
            urlBuilder.addQueryParameter("minVitaminB6", String.valueOf(nodeSettings.minVitaminB6()));
        }
        if (nodeSettings.maxVitaminB6Enabled()) {
            urlBuilder.addQueryParameter("maxVitaminB6", String.valueOf(nodeSettings.maxVitaminB6()));
        }
        if (nodeSettings.minVitaminB12Enabled()) {
            urlBuilder.addQueryParameter("minVitaminB12", String.valueOf(nodeSettings.minVitaminB12()));
        }
        if (nodeSettings.maxVitaminB12Enabled()) {
            urlBuilder.addQueryParameter("maxVitaminB12", String.valueOf(nodeSettings.maxVitaminB12()));
        }
        if (nodeSettings.minFiberEnabled()) {
            urlBuilder.addQueryParameter("minFiber", String.valueOf(nodeSettings.minFiber()));
        }
        if (nodeSettings.maxFiberEnabled()) {
            urlBuilder.addQueryParameter("maxFiber", String.valueOf(nodeSettings.maxFiber()));
        }
        if (nodeSettings.minFolateEnabled()) {
            urlBuilder.addQueryParameter("minFolate", String.valueOf(nodeSettings.minFolate()));
        }
        if (nodeSettings.maxFolateEnabled()) {
            urlBuilder.addQueryParameter("maxFolate", String.valueOf(nodeSettings.maxFolate()));
        }
        if (nodeSettings.minFolicAcidEnabled()) {
            urlBuilder.addQueryParameter("minFolicAcid", String.valueOf(nodeSettings.minFolicAcid()));
        }
        if (nodeSettings.maxFolicAcidEnabled()) {
            urlBuilder.addQueryParameter("maxFolicAcid", String.valueOf(nodeSettings.maxFolicAcid()));
        }
        if (nodeSettings.minIodineEnabled()) {
            urlBuilder.addQueryParameter("minIodine", String.valueOf(nodeSettings.minIodine()));
        }
        if (nodeSettings.maxIodineEnabled()) {
            urlBuilder.addQueryParameter("maxIodine", String.valueOf(nodeSettings.maxIodine()));
        }
        if (nodeSettings.minIronEnabled()) {
            urlBuilder.addQueryParameter("minIron", String.valueOf(nodeSettings.minIron()));
        }
        if (nodeSettings.maxIronEnabled()) {
            urlBuilder.addQueryParameter("maxIron", String.valueOf(nodeSettings.maxIron()));
        }
        if (nodeSettings.minMagnesiumEnabled()) {
            urlBuilder.addQueryParameter("minMagnesium", String.valueOf(nodeSettings.minMagnesium()));
        }
        if (nodeSettings.maxMagnesiumEnabled()) {
            urlBuilder.addQueryParameter("maxMagnesium", String.valueOf(nodeSettings.maxMagnesium()));
        }
        if (nodeSettings.minManganeseEnabled()) {
            urlBuilder.addQueryParameter("minManganese", String.valueOf(nodeSettings.minManganese()));
        }
        if (nodeSettings.maxManganeseEnabled()) {
            urlBuilder.addQueryParameter("maxManganese", String.valueOf(nodeSettings.maxManganese()));
        }
        if (nodeSettings.minPhosphorusEnabled()) {
            urlBuilder.addQueryParameter("minPhosphorus", String.valueOf(nodeSettings.minPhosphorus()));
        }
        if (nodeSettings.maxPhosphorusEnabled()) {
            urlBuilder.addQueryParameter("maxPhosphorus", String.valueOf(nodeSettings.maxPhosphorus()));
        }
        if (nodeSettings.minPotassiumEnabled()) {
            urlBuilder.addQueryParameter("minPotassium", String.valueOf(nodeSettings.minPotassium()));
        }
        if (nodeSettings.maxPotassiumEnabled()) {
            urlBuilder.addQueryParameter("maxPotassium", String.valueOf(nodeSettings.maxPotassium()));
        }
        if (nodeSettings.minSeleniumEnabled()) {
            urlBuilder.addQueryParameter("minSelenium", String.valueOf(nodeSettings.minSelenium()));
        }
        if (nodeSettings.maxSeleniumEnabled()) {
            urlBuilder.addQueryParameter("maxSelenium", String.valueOf(nodeSettings.maxSelenium()));
        }
        if (nodeSettings.minSodiumEnabled()) {
            urlBuilder.addQueryParameter("minSodium", String.valueOf(nodeSettings.minSodium()));
        }
        if (nodeSettings.maxSodiumEnabled()) {
            urlBuilder.addQueryParameter("maxSodium", String.valueOf(nodeSettings.maxSodium()));
        }
        if (nodeSettings.minSugarEnabled()) {
            urlBuilder.addQueryParameter("minSugar", String.valueOf(nodeSettings.minSugar()));
        }
        if (nodeSettings.maxSugarEnabled()) {
            urlBuilder.addQueryParameter("maxSugar", String.valueOf(nodeSettings.maxSugar()));
        }
        if (nodeSettings.minZincEnabled()) {
            urlBuilder.addQueryParameter("minZinc", String.valueOf(nodeSettings.minZinc()));
        }
        if (nodeSettings.maxZincEnabled()) {
            urlBuilder.addQueryParameter("maxZinc", String.valueOf(nodeSettings.maxZinc()));
        }
        // offset and number are sent like any other enabled filter. execute makes exactly one
        // request, so whatever these two values select comes back from that single call.
        if (nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        }
        if (nodeSettings.numberEnabled()) {
            urlBuilder.addQueryParameter("number", String.valueOf(nodeSettings.number()));
        }
        if (nodeSettings.limitLicenseEnabled()) {
            urlBuilder.addQueryParameter("limitLicense", String.valueOf(nodeSettings.limitLicense()));
        }
        // The URL is final from here on, and the remaining steps only set up the client and the
        // request.
        final HttpUrl url = urlBuilder.build();

        final RequestBody requestBody;
        // A GET request carries no body, and OkHttp's Request.Builder.method throws if a non-null
        // body is passed with GET, so this must stay null.
        requestBody = null;

        // A new client is built on every execution, so the interceptors from the current config
        // spec apply only to this call.
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec registers its interceptors on the builder first. The logger below is a
        // network interceptor, which OkHttp runs after application interceptors, just before the
        // request goes on the wire.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // At BODY level, headers and full request and response bodies are logged at debug level,
        // so a large result set is written in full to the log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Only this header name has its value masked in the log output, and every other header is
        // printed as sent.
        loggingInterceptor.redactHeader("x-api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header and both mapper calls use getResponseType, so the format requested
        // matches the format the mapper parses.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // This blocks until the response headers arrive. A network failure throws an IOException,
        // which propagates and fails the node.
        final Response response = call.execute();
        // isSuccessful covers codes 200 to 299, and any other code fails the node. For example, a
        // 402 with a text body gives the message "Encountered HTTP status 402: " followed by that
        // text, while an empty body leaves only the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // Reading the body as a string consumes it, which is acceptable here because the
            // response is not used again on this path.
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // Only a successful response reaches the mapper, which reads the body and builds the
        // output table under the same media type sent in the accept header.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Output order follows the factory: the table first, then the incoming config object
        // passed on unchanged to the second port.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // nothing to do ...
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Validation runs on the stored settings object, not on the incoming specs, so the
            // specs passed in are not checked here.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation failure is replaced by this one generic message, so the detail from
            // the original exception is not shown.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the mapper alone, without contacting the server, so downstream nodes
        // see the output columns before execution.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            // Passing inSpecs[0] through keeps the config output spec identical to the input,
            // matching what execute forwards.
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // All persistence is delegated to the settings object, the counterpart of loadSettingsFrom
        // below, so the keys used for saving and loading stay in one place.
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
        // Settings are loaded straight into the shared instance. Because validateSettings accepts
        // everything, the first real check happens when configure calls validateSettings on the
        // settings object.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to do ...
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to do ...
    }

    /**
     * This is the single source of the media type used in the accept header and in the mapper
     * calls of execute and configure. Changing it changes both the request and the parsing.
     */
    private String getResponseType() {
        return "application/json";
    }
}
