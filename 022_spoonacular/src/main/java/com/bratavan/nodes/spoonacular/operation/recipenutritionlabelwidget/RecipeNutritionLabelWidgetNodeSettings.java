/*
 * Holds the node's parameters, each with a key and a default, and moves them to and from KNIME
 * settings objects. The dialog and the model each keep their own instance and fill it through
 * loadSettingsFrom, so the two agree only through saved settings. Each optional boolean is paired
 * with an enable flag that decides whether the model sends it; every enable flag starts false, so
 * by default the request carries no query parameters. The result format is stored as a mapper
 * identifier string and turned back into a ResponseMapper by getResponseMapper.
 */
package com.bratavan.nodes.spoonacular.operation.recipenutritionlabelwidget;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RecipeNutritionLabelWidgetNodeSettings {

    private static final String ID_KEY = "id";

    /**
     * A null default means a new node has no recipe id; validateSettings does not check it.
     */
    private static final String ID_DEFAULT_VALUE = null;

    private String id = ID_DEFAULT_VALUE;

    private static final String DEFAULT_CSS_KEY = "defaultCss";

    /**
     * Defaults to true while the other three values default to false; it only takes effect once
     * defaultCssEnabled is set.
     */
    private static final boolean DEFAULT_CSS_DEFAULT_VALUE = true;

    private boolean defaultCss = DEFAULT_CSS_DEFAULT_VALUE;

    private static final String DEFAULT_CSS_ENABLED_KEY = "defaultCssEnabled";

    /**
     * The enable flags have no named default constant; the literal false is repeated in
     * loadSettingsFrom.
     */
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
     * A single mapper, built with withBody; its identifier is the default result format, and the
     * dialog's combo box lists this array.
     */
    final static ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    /**
     * Writes every field under its key, including values whose enable flag is off, so they come
     * back unchanged on load.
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

    /**
     * Each key falls back to its default when absent, so settings saved without, for example,
     * showIngredientsEnabled load it as false. A missing resultFormat falls back to
     * "raw_response", which getResponseMapper accepts only if some mapper has that identifier.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
        defaultCss = settings.getBoolean(DEFAULT_CSS_KEY, DEFAULT_CSS_DEFAULT_VALUE);
        defaultCssEnabled = settings.getBoolean(DEFAULT_CSS_ENABLED_KEY, false);
        showOptionalNutrients = settings.getBoolean(SHOW_OPTIONAL_NUTRIENTS_KEY, SHOW_OPTIONAL_NUTRIENTS_DEFAULT_VALUE);
        showOptionalNutrientsEnabled = settings.getBoolean(SHOW_OPTIONAL_NUTRIENTS_ENABLED_KEY, false);
        showZeroValues = settings.getBoolean(SHOW_ZERO_VALUES_KEY, SHOW_ZERO_VALUES_DEFAULT_VALUE);
        showZeroValuesEnabled = settings.getBoolean(SHOW_ZERO_VALUES_ENABLED_KEY, false);
        showIngredients = settings.getBoolean(SHOW_INGREDIENTS_KEY, SHOW_INGREDIENTS_DEFAULT_VALUE);
        showIngredientsEnabled = settings.getBoolean(SHOW_INGREDIENTS_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is required, and null or empty throws; the id and the flags are not
     * checked.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String id() {
        return id;
    }

    void id(final String value) {
        id = value;
    }

    boolean defaultCss() {
        return defaultCss;
    }

    void defaultCss(boolean value) {
        this.defaultCss = value;
    }

    boolean defaultCssEnabled() {
        return defaultCssEnabled;
    }

    void defaultCssEnabled(boolean value) {
        this.defaultCssEnabled = value;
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

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored string; orElseThrow throws
     * NoSuchElementException when none matches, as with a null string or one that names no mapper.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
