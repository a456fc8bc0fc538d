/*
 * Holds the node's eight settings and saves and loads each under its own key. Each boolean query
 * option has a value field and an Enabled gate, and the model sends the parameter only when the
 * gate is on. The result format is stored as a mapper identifier string and resolved through the
 * MAPPERS array. The dialog and the model each keep their own instance and share values only
 * through the framework's saved settings.
 */
package com.bratavan.nodes.spoonacular.operation.recipenutritionlabelimage;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Keeps track of all node settings and provides means to save/load them.
 */
class RecipeNutritionLabelImageNodeSettings {

    private static final String ID_KEY = "id";
    /**
     * A null default means a fresh node has no id, and addString writes that null as is.
     */
    private static final String ID_DEFAULT_VALUE = null;
    private String id;

    private static final String SHOW_OPTIONAL_NUTRIENTS_KEY = "showOptionalNutrients";
    private static final boolean SHOW_OPTIONAL_NUTRIENTS_DEFAULT_VALUE = false;
    private boolean showOptionalNutrients;

    private static final String SHOW_OPTIONAL_NUTRIENTS_ENABLED_KEY = "showOptionalNutrientsEnabled";
    /**
     * Gates start false in the constructor and fall back to false on load, so each optional
     * parameter is left out of the request until the user ticks its gate.
     */
    private boolean showOptionalNutrientsEnabled;

    private static final String SHOW_ZERO_VALUES_KEY = "showZeroValues";
    private static final boolean SHOW_ZERO_VALUES_DEFAULT_VALUE = false;
    private boolean showZeroValues;

    private static final String SHOW_ZERO_VALUES_ENABLED_KEY = "showZeroValuesEnabled";
    private boolean showZeroValuesEnabled;

    private static final String SHOW_INGREDIENTS_KEY = "showIngredients";
    private static final boolean SHOW_INGREDIENTS_DEFAULT_VALUE = false;
    private boolean showIngredients;

    private static final String SHOW_INGREDIENTS_ENABLED_KEY = "showIngredientsEnabled";
    private boolean showIngredientsEnabled;

    /**
     * The dialog's combo box and getResponseMapper both read this array; it holds one mapper,
     * built to include the response body.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build() 
        };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Taken from the first mapper, so a new node starts with that mapper selected.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat;

    RecipeNutritionLabelImageNodeSettings() {
        id = ID_DEFAULT_VALUE;
        showOptionalNutrients = SHOW_OPTIONAL_NUTRIENTS_DEFAULT_VALUE;
        showOptionalNutrientsEnabled = false;
        showZeroValues = SHOW_ZERO_VALUES_DEFAULT_VALUE;
        showZeroValuesEnabled = false;
        showIngredients = SHOW_INGREDIENTS_DEFAULT_VALUE;
        showIngredientsEnabled = false;
        resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    }

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ID_KEY, id);
        settings.addBoolean(SHOW_OPTIONAL_NUTRIENTS_KEY, showOptionalNutrients);
        settings.addBoolean(SHOW_OPTIONAL_NUTRIENTS_ENABLED_KEY, showOptionalNutrientsEnabled);
        settings.addBoolean(SHOW_ZERO_VALUES_KEY, showZeroValues);
        settings.addBoolean(SHOW_ZERO_VALUES_ENABLED_KEY, showZeroValuesEnabled);
        settings.addBoolean(SHOW_INGREDIENTS_KEY, showIngredients);
        settings.addBoolean(SHOW_INGREDIENTS_ENABLED_KEY, showIngredientsEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // getString and getBoolean with a default argument return that default when the key is
        // absent, so settings saved without a key still load.
        id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
        showOptionalNutrients = settings.getBoolean(SHOW_OPTIONAL_NUTRIENTS_KEY, 
                SHOW_OPTIONAL_NUTRIENTS_DEFAULT_VALUE);
        showOptionalNutrientsEnabled = settings.getBoolean(SHOW_OPTIONAL_NUTRIENTS_ENABLED_KEY, false);
        showZeroValues = settings.getBoolean(SHOW_ZERO_VALUES_KEY, 
                SHOW_ZERO_VALUES_DEFAULT_VALUE);
        showZeroValuesEnabled = settings.getBoolean(SHOW_ZERO_VALUES_ENABLED_KEY, false);
        showIngredients = settings.getBoolean(SHOW_INGREDIENTS_KEY, 
                SHOW_INGREDIENTS_DEFAULT_VALUE);
        showIngredientsEnabled = settings.getBoolean(SHOW_INGREDIENTS_ENABLED_KEY, false);
        // When the key is absent, the literal "raw_response" is used as the identifier rather than
        // the constructor's default.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, 
                "raw_response");
    }

    /**
     * Only the result format is checked; an empty or null id passes.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /*
     * Accessors
     */

    String id() {
        return id;
    }

    /**
     * Setters drop the "set" prefix and share the getter's name; the dialog calls them from its
     * saveSettingsTo.
     */
    void id(String value) {
        this.id = value;
    }

    boolean showOptionalNutrients() {
        return showOptionalNutrients;
    }

    void showOptionalNutrients(boolean value) {
        this.showOptionalNutrients = value;
    }

    boolean showOptionalNutrientsEnabled() {
        return showOptionalNutrientsEnabled;
    }

    void showOptionalNutrientsEnabled(boolean value) {
        this.showOptionalNutrientsEnabled = value;
    }

    boolean showZeroValues() {
        return showZeroValues;
    }

    void showZeroValues(boolean value) {
        this.showZeroValues = value;
    }

    boolean showZeroValuesEnabled() {
        return showZeroValuesEnabled;
    }

    void showZeroValuesEnabled(boolean value) {
        this.showZeroValuesEnabled = value;
    }

    boolean showIngredients() {
        return showIngredients;
    }

    void showIngredients(boolean value) {
        this.showIngredients = value;
    }

    boolean showIngredientsEnabled() {
        return showIngredientsEnabled;
    }

    void showIngredientsEnabled(boolean value) {
        this.showIngredientsEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }
    
    /**
     * Returns the first MAPPERS entry whose identifier equals the stored string, for example the
     * stored value MAPPERS[0].identifier() yields MAPPERS[0]. If none matches, orElseThrow throws
     * NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat;
        
        resultFormat = this.resultFormat();
        return Arrays.stream(RecipeNutritionLabelImageNodeSettings.MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }
}
