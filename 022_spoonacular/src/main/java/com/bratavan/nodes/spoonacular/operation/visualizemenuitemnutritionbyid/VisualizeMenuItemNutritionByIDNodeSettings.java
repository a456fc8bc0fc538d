package com.bratavan.nodes.spoonacular.operation.visualizemenuitemnutritionbyid;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Handles (and holds) the settings of the "Visualize Menu Item Nutrition by ID" node.
 */
class VisualizeMenuItemNutritionByIDNodeSettings {

    private static final String ID_KEY = "id";

    static final Integer ID_DEFAULT_VALUE = 0;

    /**
     * Null bounds make the dialog spinner unbounded.
     */
    static final Integer ID_MINIMUM_VALUE = null;

    static final Integer ID_MAXIMUM_VALUE = null;

    private int id = ID_DEFAULT_VALUE;

    private static final String DEFAULT_CSS_KEY = "defaultCss";

    private static final boolean DEFAULT_CSS_DEFAULT_VALUE = true;

    private boolean defaultCss = DEFAULT_CSS_DEFAULT_VALUE;

    private static final String DEFAULT_CSS_ENABLED_KEY = "defaultCssEnabled";

    /**
     * Off by default, so defaultCss is only sent after the user enables it.
     */
    private boolean defaultCssEnabled = false;

    /**
     * The order matters: the first entry is the default.
     */
    static final String[] ACCEPT_VALUES = { "application/json", "text/html", "media/*" };

    private static final String ACCEPT_KEY = "accept";

    private static final String ACCEPT_DEFAULT_VALUE = ACCEPT_VALUES[0];

    private String accept = ACCEPT_DEFAULT_VALUE;

    private static final String ACCEPT_ENABLED_KEY = "acceptEnabled";

    /**
     * Off by default, so the request keeps the fixed "text/html" Accept header.
     */
    private boolean acceptEnabled = false;

    /**
     * A single mapper that returns the raw response body. Its identifier is the default
     * resultFormat.
     */
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder() //
                    .withBody() //
                    .build() //
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves the current settings to the provided settings object.
     * Invoked by the node model and by the dialog.
     *
     * @param settings the settings object which should be written to
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        // Values are written even when their parameter is disabled, so they survive a save and
        // load round trip.
        settings.addInt(ID_KEY, id);
        settings.addBoolean(DEFAULT_CSS_KEY, defaultCss);
        settings.addBoolean(DEFAULT_CSS_ENABLED_KEY, defaultCssEnabled);
        settings.addString(ACCEPT_KEY, accept);
        settings.addBoolean(ACCEPT_ENABLED_KEY, acceptEnabled);

        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Loads the current settings from the provided settings object.
     * Invoked by loadValidatedSettingsFrom and by the dialog.
     *
     * @param settings the settings object which should be read from
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
        defaultCss = settings.getBoolean(DEFAULT_CSS_KEY, DEFAULT_CSS_DEFAULT_VALUE);
        defaultCssEnabled = settings.getBoolean(DEFAULT_CSS_ENABLED_KEY, false);
        accept = settings.getString(ACCEPT_KEY, ACCEPT_DEFAULT_VALUE);
        acceptEnabled = settings.getBoolean(ACCEPT_ENABLED_KEY, false);

        // A missing key yields "raw_response". getResponseMapper throws unless a mapper has that
        // identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Validates the current settings.
     *
     * @throws InvalidSettingsException if the settings are incorrect and the execute button should be disabled
     */
    void validateSettings() throws InvalidSettingsException {
        // Only presence is checked. Whether the value matches a mapper is checked later, in
        // getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int id() {
        return id;
    }

    void id(int value) {
        this.id = value;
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

    String accept() {
        return accept;
    }

    void accept(String value) {
        this.accept = value;
    }

    boolean acceptEnabled() {
        return acceptEnabled;
    }

    void acceptEnabled(boolean value) {
        this.acceptEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals resultFormat. Throws NoSuchElementException
     * if none matches.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }
}
