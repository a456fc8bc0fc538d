/*
 * Holds each option of the autocomplete request as a value plus an Enabled flag, along with the
 * result format identifier, and moves them to and from KNIME settings under fixed keys. The dialog
 * and the model each own an instance: the dialog writes widgets into it and saves it, and the
 * model loads it and reads it when building the URL and choosing the response mapper. Missing keys
 * load as the field defaults, except result format, which has its own fallback string. Validation
 * checks only that a result format is set.
 */
package com.bratavan.nodes.spoonacular.operation.autocompleteingredientsearch;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * A plain mutable holder whose getter and setter pairs are named after each field; no method
 * checks values except validateSettings.
 */
class AutocompleteIngredientSearchNodeSettings {

    private static final String QUERY_KEY = "query";
    /**
     * With a null default, an untouched query or intolerances value is stored as null and loaded
     * back as null.
     */
    private static final String QUERY_DEFAULT_VALUE = null;
    private String query = QUERY_DEFAULT_VALUE;

    private static final String QUERY_ENABLED_KEY = "queryEnabled";
    /**
     * Every Enabled flag starts false, so a new node sends no optional parameters.
     */
    private boolean queryEnabled = false;

    private static final String NUMBER_KEY = "number";
    /**
     * These are Integer objects rather than ints so the dialog's spinner model gets Integer
     * values; the 1 to 100 range is enforced only by the spinner, not in this class.
     */
    static final Integer NUMBER_DEFAULT_VALUE = 10;
    static final Integer NUMBER_MINIMUM_VALUE = 1;
    static final Integer NUMBER_MAXIMUM_VALUE = 100;
    private int number = NUMBER_DEFAULT_VALUE;

    private static final String NUMBER_ENABLED_KEY = "numberEnabled";
    private boolean numberEnabled = false;

    private static final String META_INFORMATION_KEY = "metaInformation";
    private static final boolean META_INFORMATION_DEFAULT_VALUE = false;
    private boolean metaInformation = META_INFORMATION_DEFAULT_VALUE;

    private static final String META_INFORMATION_ENABLED_KEY = "metaInformationEnabled";
    private boolean metaInformationEnabled = false;

    private static final String INTOLERANCES_KEY = "intolerances";
    private static final String INTOLERANCES_DEFAULT_VALUE = null;
    private String intolerances = INTOLERANCES_DEFAULT_VALUE;

    private static final String INTOLERANCES_ENABLED_KEY = "intolerancesEnabled";
    private boolean intolerancesEnabled = false;

    /**
     * The language choices offered by the dialog; the first one, en, is the default.
     */
    static final String[] LANGUAGE_VALUES = {
            "en",
            "de",
    };
    private static final String LANGUAGE_KEY = "language";
    private static final String LANGUAGE_DEFAULT_VALUE = LANGUAGE_VALUES[0];
    private String language = LANGUAGE_DEFAULT_VALUE;

    private static final String LANGUAGE_ENABLED_KEY = "languageEnabled";
    private boolean languageEnabled = false;

    /**
     * A single mapper, built to put the response body into the table.
     */
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Derived from the first mapper, so the default always names an existing mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every field, including disabled values, so switching a flag off keeps the value for
     * later.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(QUERY_KEY, query);
        settings.addBoolean(QUERY_ENABLED_KEY, queryEnabled);
        settings.addInt(NUMBER_KEY, number);
        settings.addBoolean(NUMBER_ENABLED_KEY, numberEnabled);
        settings.addBoolean(META_INFORMATION_KEY, metaInformation);
        settings.addBoolean(META_INFORMATION_ENABLED_KEY, metaInformationEnabled);
        settings.addString(INTOLERANCES_KEY, intolerances);
        settings.addBoolean(INTOLERANCES_ENABLED_KEY, intolerancesEnabled);
        settings.addString(LANGUAGE_KEY, language);
        settings.addBoolean(LANGUAGE_ENABLED_KEY, languageEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
        queryEnabled = settings.getBoolean(QUERY_ENABLED_KEY, false);
        // Missing keys fall back to the same defaults as the field initialisers; for example, an
        // absent numberEnabled loads false and an absent number loads 10.
        number = settings.getInt(NUMBER_KEY, NUMBER_DEFAULT_VALUE);
        numberEnabled = settings.getBoolean(NUMBER_ENABLED_KEY, false);
        metaInformation = settings.getBoolean(META_INFORMATION_KEY, META_INFORMATION_DEFAULT_VALUE);
        metaInformationEnabled = settings.getBoolean(META_INFORMATION_ENABLED_KEY, false);
        intolerances = settings.getString(INTOLERANCES_KEY, INTOLERANCES_DEFAULT_VALUE);
        intolerancesEnabled = settings.getBoolean(INTOLERANCES_ENABLED_KEY, false);
        language = settings.getString(LANGUAGE_KEY, LANGUAGE_DEFAULT_VALUE);
        languageEnabled = settings.getBoolean(LANGUAGE_ENABLED_KEY, false);
        // This fallback is the literal raw_response rather than RESULT_FORMAT_DEFAULT_VALUE;
        // getResponseMapper resolves it only if some mapper carries that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Rejects only a null or empty result format; other fields, including number, are not
     * range-checked.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String query() {
        return query;
    }

    void query(String value) {
        query = value;
    }

    boolean queryEnabled() {
        return queryEnabled;
    }

    void queryEnabled(boolean value) {
        queryEnabled = value;
    }

    int number() {
        return number;
    }

    void number(int value) {
        number = value;
    }

    boolean numberEnabled() {
        return numberEnabled;
    }

    void numberEnabled(boolean value) {
        numberEnabled = value;
    }

    boolean metaInformation() {
        return metaInformation;
    }

    void metaInformation(boolean value) {
        metaInformation = value;
    }

    boolean metaInformationEnabled() {
        return metaInformationEnabled;
    }

    void metaInformationEnabled(boolean value) {
        metaInformationEnabled = value;
    }

    String intolerances() {
        return intolerances;
    }

    void intolerances(String value) {
        intolerances = value;
    }

    boolean intolerancesEnabled() {
        return intolerancesEnabled;
    }

    void intolerancesEnabled(boolean value) {
        intolerancesEnabled = value;
    }

    String language() {
        return language;
    }

    void language(String value) {
        language = value;
    }

    boolean languageEnabled() {
        return languageEnabled;
    }

    void languageEnabled(boolean value) {
        languageEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS in order by identifier and returns the first match; orElseThrow raises
     * NoSuchElementException when no identifier matches.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
