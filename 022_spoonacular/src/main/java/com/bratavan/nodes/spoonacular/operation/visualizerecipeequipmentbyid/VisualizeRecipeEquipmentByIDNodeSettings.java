/*
 * Holds the node's four configuration values with their settings keys and defaults, and converts
 * them to and from KNIME settings objects. The dialog and the model each own an instance.
 * getResponseMapper resolves the stored resultFormat identifier back to a mapper object from
 * MAPPERS.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipeequipmentbyid;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class VisualizeRecipeEquipmentByIDNodeSettings {

    // id

    private static final String ID_KEY = "id";
    static final Integer ID_DEFAULT_VALUE = 0;
    /**
     * These null bounds are passed to the dialog's SpinnerNumberModel, which leaves the id
     * unlimited in both directions.
     */
    static final Integer ID_MINIMUM_VALUE = null;
    static final Integer ID_MAXIMUM_VALUE = null;
    private int id = ID_DEFAULT_VALUE;

    // defaultCss

    private static final String DEFAULT_CSS_KEY = "defaultCss";
    private static final boolean DEFAULT_CSS_DEFAULT_VALUE = true;
    private boolean defaultCss = DEFAULT_CSS_DEFAULT_VALUE;
    
    private static final String DEFAULT_CSS_ENABLED_KEY = "defaultCssEnabled";
    /**
     * Off by default, so the defaultCss query parameter is left out unless the user enables it.
     */
    private boolean defaultCssEnabled = false;

    // resultFormat
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder()
            .withBody()
            .build(),
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Defaults to the identifier of the first mapper in MAPPERS, the one built with withBody().
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves the current configuration into the given settings object.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(ID_KEY, id);
        settings.addBoolean(DEFAULT_CSS_KEY, defaultCss);
        settings.addBoolean(DEFAULT_CSS_ENABLED_KEY, defaultCssEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each key falls back to its default when absent, so settings saved without a key still
        // load.
        id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
        defaultCss = settings.getBoolean(DEFAULT_CSS_KEY, DEFAULT_CSS_DEFAULT_VALUE);
        defaultCssEnabled = settings.getBoolean(DEFAULT_CSS_ENABLED_KEY, false);
        // A missing key yields the literal identifier "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper then succeeds only if some mapper has
        // that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked; any id value and either CSS flag are accepted.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
    
    int id() {
        return id;
    }

    void id(final int value) {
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
    
    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Searches MAPPERS in order by identifier and returns the first match. orElseThrow raises
     * NoSuchElementException when none matches, which surfaces in the dialog's load, in configure
     * and in execute.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
