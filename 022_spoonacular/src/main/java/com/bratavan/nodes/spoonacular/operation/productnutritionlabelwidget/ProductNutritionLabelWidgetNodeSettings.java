/*
 * Holds the configuration of the nutrition label node and converts it to and from KNIME
 * NodeSettings under fixed keys. Each optional boolean query flag is kept as a value with its own
 * default, plus an Enabled flag that defaults to false, so a fresh node sends none of these flags.
 * saveSettingsTo and loadSettingsFrom use the same keys, and load falls back to defaults for
 * missing keys. The result format is stored as a mapper identifier; validateSettings checks it and
 * getResponseMapper turns it back into a mapper.
 */
package com.bratavan.nodes.spoonacular.operation.productnutritionlabelwidget;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * The dialog and the model each create their own instance, and values move between them only
 * through NodeSettings.
 */
class ProductNutritionLabelWidgetNodeSettings {

    private static final String ID_KEY = "id";
    /**
     * The id has no default and stays null until it is set or loaded.
     */
    private static final String ID_DEFAULT_VALUE = null;
    private String id = ID_DEFAULT_VALUE;

    private static final String DEFAULT_CSS_KEY = "defaultCss";
    /**
     * defaultCss is the only flag whose value defaults to true. It is still sent only when
     * defaultCssEnabled is set.
     */
    private static final boolean DEFAULT_CSS_DEFAULT_VALUE = true;
    private boolean defaultCss = DEFAULT_CSS_DEFAULT_VALUE;
    private static final String DEFAULT_CSS_ENABLED_KEY = "defaultCssEnabled";
    private boolean defaultCssEnabled = false;
    private static final String SHOW_OPTIONAL_NUTRIENTS_KEY = "showOptionalNutrients";
    private static final boolean SHOW_OPTIONAL_NUTRIENTS_DEFAULT_VALUE = false;
    private boolean showOptionalNutrients = SHOW_OPTIONAL_NUTRIENTS_DEFAULT_VALUE;
    private static final String SHOW_OPTIONAL_NUTRIENTS_ENABLED_KEY = "showOptionalNutrientsEnabled";
    private boolean showOptionalNutrientsEnabled = false;
    private static final String SHOW_ZERO_VALUES_KEY = "showZeroValues";
    private static final boolean SHOW_ZERO_VALUES_DEFAULT_VALUE = false;
    private boolean showZeroValues = SHOW_ZERO_VALUES_DEFAULT_VALUE;
    private static final String SHOW_ZERO_VALUES_ENABLED_KEY = "showZeroValuesEnabled";
    private boolean showZeroValuesEnabled = false;
    private static final String SHOW_INGREDIENTS_KEY = "showIngredients";
    private static final boolean SHOW_INGREDIENTS_DEFAULT_VALUE = false;
    private boolean showIngredients = SHOW_INGREDIENTS_DEFAULT_VALUE;
    private static final String SHOW_INGREDIENTS_ENABLED_KEY = "showIngredientsEnabled";
    private boolean showIngredientsEnabled = false;

    /**
     * The response mappers offered by the dialog. The single entry is built with withBody, and its
     * identifier is the default result format.
     */
    static final ResponseMapper[] MAPPERS =
            new ResponseMapper[] {
                    new SimpleResponseMapper.Builder().withBody().build(),
            };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE =
            MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every field under its key, including the value of a flag whose Enabled flag is false,
     * so a disabled value survives a save and load.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ID_KEY, id);
        settings.addBoolean(DEFAULT_CSS_KEY, defaultCss);
        settings.addBoolean(DEFAULT_CSS_ENABLED_KEY, defaultCssEnabled);
        settings.addBoolean(SHOW_OPTIONAL_NUTRIENTS_KEY, showOptionalNutrients);
        settings.addBoolean(SHOW_OPTIONAL_NUTRIENTS_ENABLED_KEY, showOptionalNutrientsEnabled);
        settings.addBoolean(SHOW_ZERO_VALUES_KEY, showZeroValues);
        settings.addBoolean(SHOW_ZERO_VALUES_ENABLED_KEY, showZeroValuesEnabled);
        settings.addBoolean(SHOW_INGREDIENTS_KEY, showIngredients);
        settings.addBoolean(SHOW_INGREDIENTS_ENABLED_KEY, showIngredientsEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each getter returns the supplied default when its key is absent instead of throwing.
        id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
        defaultCss = settings.getBoolean(DEFAULT_CSS_KEY, DEFAULT_CSS_DEFAULT_VALUE);
        defaultCssEnabled = settings.getBoolean(DEFAULT_CSS_ENABLED_KEY, false);
        showOptionalNutrients = settings.getBoolean(SHOW_OPTIONAL_NUTRIENTS_KEY, SHOW_OPTIONAL_NUTRIENTS_DEFAULT_VALUE);
        showOptionalNutrientsEnabled = settings.getBoolean(SHOW_OPTIONAL_NUTRIENTS_ENABLED_KEY, false);
        showZeroValues = settings.getBoolean(SHOW_ZERO_VALUES_KEY, SHOW_ZERO_VALUES_DEFAULT_VALUE);
        showZeroValuesEnabled = settings.getBoolean(SHOW_ZERO_VALUES_ENABLED_KEY, false);
        showIngredients = settings.getBoolean(SHOW_INGREDIENTS_KEY, SHOW_INGREDIENTS_DEFAULT_VALUE);
        showIngredientsEnabled = settings.getBoolean(SHOW_INGREDIENTS_ENABLED_KEY, false);
        // When the key is absent the identifier "raw_response" is used, and getResponseMapper
        // needs that to equal the identifier of an entry in MAPPERS.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks only the result format, which must be non-null and non-empty. The dialog calls it
     * before saving and configure calls it before computing specs.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null
                || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Result Format” is required.");
        }
    }

    String id() {
        return id;
    }

    void id(final String value) {
        this.id = value;
    }

    boolean defaultCss() {
        return defaultCss;
    }

    void defaultCss(final boolean value) {
        this.defaultCss = value;
    }

    boolean defaultCssEnabled() {
        return defaultCssEnabled;
    }

    void defaultCssEnabled(final boolean value) {
        this.defaultCssEnabled = value;
    }

    boolean showOptionalNutrients() {
        return showOptionalNutrients;
    }

    void showOptionalNutrients(final boolean value) {
        this.showOptionalNutrients = value;
    }

    boolean showOptionalNutrientsEnabled() {
        return showOptionalNutrientsEnabled;
    }

    void showOptionalNutrientsEnabled(final boolean value) {
        this.showOptionalNutrientsEnabled = value;
    }

    boolean showZeroValues() {
        return showZeroValues;
    }

    void showZeroValues(final boolean value) {
        this.showZeroValues = value;
    }

    boolean showZeroValuesEnabled() {
        return showZeroValuesEnabled;
    }

    void showZeroValuesEnabled(final boolean value) {
        this.showZeroValuesEnabled = value;
    }

    boolean showIngredients() {
        return showIngredients;
    }

    void showIngredients(final boolean value) {
        this.showIngredients = value;
    }

    boolean showIngredientsEnabled() {
        return showIngredientsEnabled;
    }

    void showIngredientsEnabled(final boolean value) {
        this.showIngredientsEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }
    
    /**
     * Returns the first mapper in MAPPERS whose identifier equals the stored result format. The
     * local copy gives the lambda an effectively final value, and if nothing matches, orElseThrow
     * throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
    	final String resultFormat = resultFormat();
    	return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
    			.findFirst()
    			.orElseThrow();
    }
}
