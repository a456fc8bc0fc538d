/*
 * Holds the node's six options in memory and moves them to and from KNIME NodeSettings under fixed
 * keys. The dialog and the model each own a separate instance and exchange values only through
 * saveSettingsTo and loadSettingsFrom. Each optional request parameter pairs a value with an
 * enabled flag, and the model sends the value only when the flag is true. The result format is
 * stored as a mapper identifier, and getResponseMapper turns it back into one of the MAPPERS
 * entries.
 */
package com.bratavan.nodes.spoonacular.operation.visualizeproductnutritionbyid;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings for the "VisualizeProductNutritionByID" Node. Instantly visualize the nutrition of a given
 * product.
 *
 */
class VisualizeProductNutritionByIDNodeSettings {

    private static final String ID_KEY = "id";

    static final Integer ID_DEFAULT_VALUE = 0;

    /**
     * Null minimum and maximum leave the dialog spinner unbounded, so any int is accepted.
     */
    static final Integer ID_MINIMUM_VALUE = null;

    static final Integer ID_MAXIMUM_VALUE = null;

    private int id = ID_DEFAULT_VALUE;

    private static final String DEFAULT_CSS_KEY = "defaultCss";

    private static final boolean DEFAULT_CSS_DEFAULT_VALUE = true;

    private boolean defaultCss = DEFAULT_CSS_DEFAULT_VALUE;

    private static final String DEFAULT_CSS_ENABLED_KEY = "defaultCssEnabled";

    private boolean defaultCssEnabled = false;

    /**
     * Choices offered by the accept combo box; the first entry is the default.
     */
    static final String[] ACCEPT_VALUES = new String[]{"application/json", "text/html", "media/*"};

    private static final String ACCEPT_KEY = "accept";

    private static final String ACCEPT_DEFAULT_VALUE = ACCEPT_VALUES[0];

    private String accept = ACCEPT_DEFAULT_VALUE;

    private static final String ACCEPT_ENABLED_KEY = "acceptEnabled";

    private boolean acceptEnabled = false;

    /**
     * Only one mapper exists, so the result format combo box has a single choice and the default
     * identifier comes from it.
     */
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder().withBody().build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(ID_KEY, id);
        settings.addBoolean(DEFAULT_CSS_KEY, defaultCss);
        settings.addBoolean(DEFAULT_CSS_ENABLED_KEY, defaultCssEnabled);
        settings.addString(ACCEPT_KEY, accept);
        settings.addBoolean(ACCEPT_ENABLED_KEY, acceptEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each key falls back to a default when it is absent, so a settings tree that lacks a key
     * still loads without error.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
        defaultCss = settings.getBoolean(DEFAULT_CSS_KEY, DEFAULT_CSS_DEFAULT_VALUE);
        defaultCssEnabled = settings.getBoolean(DEFAULT_CSS_ENABLED_KEY, false);
        accept = settings.getString(ACCEPT_KEY, ACCEPT_DEFAULT_VALUE);
        acceptEnabled = settings.getBoolean(ACCEPT_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked; every other field always holds a value.
     */
    void validateSettings() throws InvalidSettingsException {
        // required: not null and not empty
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

    String accept() {
        return accept;
    }

    void accept(final String value) {
        accept = value;
    }

    boolean acceptEnabled() {
        return acceptEnabled;
    }

    void acceptEnabled(final boolean value) {
        acceptEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Scans MAPPERS in order for the first matching identifier; with no match, orElseThrow raises
     * NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS) //
            .filter(m -> m.identifier().equals(resultFormat)) //
            .findFirst() //
            .orElseThrow();
    }

}
