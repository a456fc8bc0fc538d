package com.bratavan.nodes.spoonacular.operation.searchrecipesbyingredients;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This is the model containing the settings of SearchRecipesByIngredients
 */
class SearchRecipesByIngredientsNodeSettings {
    // NODE: ingredients
    /**
     * "The key to store the value of node setting \"ingredients\""
     */
    private static final String INGREDIENTS_KEY = "ingredients";

    /**
     * "The default value of node setting \"ingredients\""
     */
    private static final String INGREDIENTS_DEFAULT_VALUE = null;

    /**
     * Stays null until the dialog saves, because the dialog always stores the field text.
     */
    private String ingredients = INGREDIENTS_DEFAULT_VALUE;

    /**
     * "The key to store the value of node setting \"ingredientsEnabled\""
     */
    private static final String INGREDIENTS_ENABLED_KEY = "ingredientsEnabled";

    /**
     * Each flag named Enabled decides whether its parameter is sent. All start false, so a fresh
     * node sends no query parameters.
     */
    private boolean ingredientsEnabled = false;

    // NODE: number
    /**
     * "The key to store the value of node setting \"number\""
     */
    private static final String NUMBER_KEY = "number";

    /**
     * The default value of node setting "number"
     */
    static final Integer NUMBER_DEFAULT_VALUE = 10;

    /**
     * The minimum value of node setting "number"
     */
    static final Integer NUMBER_MINIMUM_VALUE = 1;

    /**
     * The maximum value of node setting "number"
     */
    static final Integer NUMBER_MAXIMUM_VALUE = 100;

    /**
     * The range 1 to 100 is enforced only by the dialog spinner. Loading settings does not clamp
     * the value.
     */
    private int number = NUMBER_DEFAULT_VALUE;

    /**
     * "The key to store the value of node setting \"numberEnabled\""
     */
    private static final String NUMBER_ENABLED_KEY = "numberEnabled";

    private boolean numberEnabled = false;

    // NODE: limitLicense
    /**
     * "The key to store the value of node setting \"limitLicense\""
     */
    private static final String LIMIT_LICENSE_KEY = "limitLicense";

    /**
     * "The default value of node setting \"limitLicense\""
     */
    private static final boolean LIMIT_LICENSE_DEFAULT_VALUE = true;

    /**
     * Defaults to true, but is sent only when limitLicenseEnabled is set.
     */
    private boolean limitLicense = LIMIT_LICENSE_DEFAULT_VALUE;

    /**
     * "The key to store the value of node setting \"limitLicenseEnabled\""
     */
    private static final String LIMIT_LICENSE_ENABLED_KEY = "limitLicenseEnabled";

    private boolean limitLicenseEnabled = false;

    // NODE: ranking
    /**
     * "The key to store the value of node setting \"ranking\""
     */
    private static final String RANKING_KEY = "ranking";

    /**
     * "The default value of node setting \"ranking\""
     */
    private static final String RANKING_DEFAULT_VALUE = null;

    private String ranking = RANKING_DEFAULT_VALUE;

    /**
     * "The key to store the value of node setting \"rankingEnabled\""
     */
    private static final String RANKING_ENABLED_KEY = "rankingEnabled";

    private boolean rankingEnabled = false;

    // NODE: ignorePantry
    /**
     * "The key to store the value of node setting \"ignorePantry\""
     */
    private static final String IGNORE_PANTRY_KEY = "ignorePantry";

    /**
     * "The default value of node setting \"ignorePantry\""
     */
    private static final boolean IGNORE_PANTRY_DEFAULT_VALUE = false;

    private boolean ignorePantry = IGNORE_PANTRY_DEFAULT_VALUE;

    /**
     * "The key to store the value of node setting \"ignorePantryEnabled\""
     */
    private static final String IGNORE_PANTRY_ENABLED_KEY = "ignorePantryEnabled";

    private boolean ignorePantryEnabled = false;

    // NODE: resultFormat
    static final ResponseMapper[] MAPPERS =
            new ResponseMapper[] { new SimpleResponseMapper.Builder().withBody().build()};

    /**
     * "The key to store the value of node setting \"resultFormat\""
     */
    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * "The default value of node setting \"resultFormat\""
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    /**
     * Defaults to the identifier of the first and only mapper.
     */
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Every field is written, including disabled ones, so values survive when a checkbox is
     * toggled off and on again.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(INGREDIENTS_KEY, ingredients);
        settings.addBoolean(INGREDIENTS_ENABLED_KEY, ingredientsEnabled);
        settings.addInt(NUMBER_KEY, number);
        settings.addBoolean(NUMBER_ENABLED_KEY, numberEnabled);
        settings.addBoolean(LIMIT_LICENSE_KEY, limitLicense);
        settings.addBoolean(LIMIT_LICENSE_ENABLED_KEY, limitLicenseEnabled);
        settings.addString(RANKING_KEY, ranking);
        settings.addBoolean(RANKING_ENABLED_KEY, rankingEnabled);
        settings.addBoolean(IGNORE_PANTRY_KEY, ignorePantry);
        settings.addBoolean(IGNORE_PANTRY_ENABLED_KEY, ignorePantryEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        ingredients = settings.getString(INGREDIENTS_KEY, INGREDIENTS_DEFAULT_VALUE);
        ingredientsEnabled = settings.getBoolean(INGREDIENTS_ENABLED_KEY, false);
        number = settings.getInt(NUMBER_KEY, NUMBER_DEFAULT_VALUE);
        numberEnabled = settings.getBoolean(NUMBER_ENABLED_KEY, false);
        limitLicense = settings.getBoolean(LIMIT_LICENSE_KEY, LIMIT_LICENSE_DEFAULT_VALUE);
        limitLicenseEnabled = settings.getBoolean(LIMIT_LICENSE_ENABLED_KEY, false);
        ranking = settings.getString(RANKING_KEY, RANKING_DEFAULT_VALUE);
        rankingEnabled = settings.getBoolean(RANKING_ENABLED_KEY, false);
        ignorePantry = settings.getBoolean(IGNORE_PANTRY_KEY, IGNORE_PANTRY_DEFAULT_VALUE);
        ignorePantryEnabled = settings.getBoolean(IGNORE_PANTRY_ENABLED_KEY, false);
        // A missing key falls back to "raw_response", not RESULT_FORMAT_DEFAULT_VALUE.
        // getResponseMapper throws unless that string is some mapper's identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked. Other values, including the number range, pass unchecked.
     */
    void validateSettings() throws InvalidSettingsException {
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String ingredients() {
        return ingredients;
    }

    void ingredients(final String value) {
        ingredients = value;
    }

    boolean ingredientsEnabled() {
        return ingredientsEnabled;
    }

    void ingredientsEnabled(final boolean value) {
        ingredientsEnabled = value;
    }

    int number() {
        return number;
    }

    void number(final int value) {
        number = value;
    }

    boolean numberEnabled() {
        return numberEnabled;
    }

    void numberEnabled(final boolean value) {
        numberEnabled = value;
    }

    boolean limitLicense() {
        return limitLicense;
    }

    void limitLicense(final boolean value) {
        limitLicense = value;
    }

    boolean limitLicenseEnabled() {
        return limitLicenseEnabled;
    }

    void limitLicenseEnabled(final boolean value) {
        limitLicenseEnabled = value;
    }

    String ranking() {
        return ranking;
    }

    void ranking(final String value) {
        ranking = value;
    }

    boolean rankingEnabled() {
        return rankingEnabled;
    }

    void rankingEnabled(final boolean value) {
        rankingEnabled = value;
    }

    boolean ignorePantry() {
        return ignorePantry;
    }

    void ignorePantry(final boolean value) {
        ignorePantry = value;
    }

    boolean ignorePantryEnabled() {
        return ignorePantryEnabled;
    }

    void ignorePantryEnabled(final boolean value) {
        ignorePantryEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Returns the first mapper with an equal identifier. Throws NoSuchElementException when
        // none matches, including when resultFormat is null.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
