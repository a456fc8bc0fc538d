/*
 * Holds the node's options together with their defaults and NodeSettings keys, and converts them
 * to and from KNIME settings. The dialog and the model each keep their own instance and exchange
 * values only through saveSettingsTo and loadSettingsFrom, which use the same six keys. Each
 * optional query parameter is stored as a value plus a separate enabled flag, so a disabled value
 * survives save and load. getResponseMapper resolves the stored result-format string back to an
 * entry of MAPPERS.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipeingredientsbyid;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/** Visualize Recipe Ingredients by ID Settings. */
class VisualizeRecipeIngredientsByIDNodeSettings {

    private static final String ID_KEY = "id";
    static final Integer ID_DEFAULT_VALUE = 0;
    /**
     * Null bounds are passed to the dialog's spinner model, leaving it unbounded, so any int id
     * can be entered.
     */
    static final Integer ID_MINIMUM_VALUE = null;
    static final Integer ID_MAXIMUM_VALUE = null;
    private int id = ID_DEFAULT_VALUE;

    private static final String DEFAULT_CSS_KEY = "defaultCss";
    private static final boolean DEFAULT_CSS_DEFAULT_VALUE = true;
    private boolean defaultCss = DEFAULT_CSS_DEFAULT_VALUE;

    private static final String DEFAULT_CSS_ENABLED_KEY = "defaultCssEnabled";
    /**
     * Enabled flags default to false, so an unconfigured node sends neither defaultCss nor
     * measure.
     */
    private boolean defaultCssEnabled = false;

    /**
     * Order matters: the first entry is the default and the first choice in the dialog's combo
     * box.
     */
    static final String[] MEASURE_VALUES = new String[] {
        "us",
        "metric"
    };
    private static final String MEASURE_KEY = "measure";
    private static final String MEASURE_DEFAULT_VALUE = MEASURE_VALUES[0];
    private String measure = MEASURE_DEFAULT_VALUE;

    private static final String MEASURE_ENABLED_KEY = "measureEnabled";
    private boolean measureEnabled = false;

    /**
     * A single mapper built with withBody. Its identifier is both the default result format and
     * the string resultFormat stores.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(ID_KEY, this.id);
        settings.addBoolean(DEFAULT_CSS_KEY, this.defaultCss);
        settings.addBoolean(DEFAULT_CSS_ENABLED_KEY, this.defaultCssEnabled);
        settings.addString(MEASURE_KEY, this.measure);
        settings.addBoolean(MEASURE_ENABLED_KEY, this.measureEnabled);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Missing keys fall back to defaults instead of throwing, so partial settings still load.
        this.id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
        this.defaultCss = settings.getBoolean(DEFAULT_CSS_KEY, DEFAULT_CSS_DEFAULT_VALUE);
        this.defaultCssEnabled = settings.getBoolean(DEFAULT_CSS_ENABLED_KEY, false);
        this.measure = settings.getString(MEASURE_KEY, MEASURE_DEFAULT_VALUE);
        this.measureEnabled = settings.getBoolean(MEASURE_ENABLED_KEY, false);
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked, because getResponseMapper needs an identifier to
        // match.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int id() {
        return id;
    }

    void id(final int value) {
        id = value;
    }

    boolean defaultCss() {
        return defaultCss;
    }

    void defaultCss(final boolean value) {
        defaultCss = value;
    }

    boolean defaultCssEnabled() {
        return defaultCssEnabled;
    }

    void defaultCssEnabled(final boolean value) {
        defaultCssEnabled = value;
    }

    String measure() {
        return measure;
    }

    void measure(final String value) {
        measure = value;
    }

    boolean measureEnabled() {
        return measureEnabled;
    }

    void measureEnabled(final boolean value) {
        measureEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Linear match on identifier in which the first equal mapper wins. orElseThrow raises
     * NoSuchElementException when none matches, and that exception surfaces from configure or
     * execute.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter((m) -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
