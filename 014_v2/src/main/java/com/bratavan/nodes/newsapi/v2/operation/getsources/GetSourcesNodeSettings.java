/*
 * Stores the settings for a sources request: category, language and country, each with its own
 * enabled flag, plus the result format. saveSettingsTo and loadSettingsFrom write and read the
 * same keys, so a saved configuration round-trips, and keys missing on load take the defaults.
 * getResponseMapper looks up the mapper whose identifier equals the stored result format.
 * validateSettings only checks that a result format is present.
 */
package com.bratavan.nodes.newsapi.v2.operation.getsources;

import com.bratavan.nodes.newsapi.v2.ResponseMapper;
import com.bratavan.nodes.newsapi.v2.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Holds the request parameters and the chosen result format for the node. Every optional parameter
 * has a matching enabled flag.
 */
class GetSourcesNodeSettings {

    /**
     * Allowed category values. The default is the first entry, "business".
     */
    static final String[] CATEGORY_VALUES = { "business", "entertainment", "general", "health", "science", "sports", "technology" };
    /**
     * These keys are the stored setting names. Renaming one makes saved settings load the default
     * instead.
     */
    private static final String CATEGORY_KEY = "category";
    private static final String CATEGORY_DEFAULT_VALUE = CATEGORY_VALUES[0];
    private String category = CATEGORY_DEFAULT_VALUE;

    private static final String CATEGORY_ENABLED_KEY = "categoryEnabled";
    /**
     * Every enabled flag starts false, so a fresh instance has no optional parameter switched on.
     */
    private boolean categoryEnabled = false;

    /**
     * The default language is the first entry, "ar".
     */
    static final String[] LANGUAGE_VALUES = { "ar", "de", "en", "es", "fr", "he", "it", "nl", "no", "pt", "ru", "sv", "ud", "zh" };
    private static final String LANGUAGE_KEY = "language";
    private static final String LANGUAGE_DEFAULT_VALUE = LANGUAGE_VALUES[0];
    private String language = LANGUAGE_DEFAULT_VALUE;

    private static final String LANGUAGE_ENABLED_KEY = "languageEnabled";
    private boolean languageEnabled = false;

    /**
     * The default country is the first entry, "ae".
     */
    static final String[] COUNTRY_VALUES = { "ae", "ar", "at", "au", "be", "bg", "br", "ca", "ch", "cn", "co", "cu", "cz", "de", "eg", "fr", "gb", "gr", "hk", "hu", "id", "ie", "il", "in", "it", "jp", "kr", "lt", "lv", "ma", "mx", "my", "ng", "nl", "no", "nz", "ph", "pl", "pt", "ro", "rs", "ru", "sa", "se", "sg", "si", "sk", "th", "tr", "tw", "ua", "us", "ve", "za" };
    private static final String COUNTRY_KEY = "country";
    private static final String COUNTRY_DEFAULT_VALUE = COUNTRY_VALUES[0];
    private String country = COUNTRY_DEFAULT_VALUE;

    private static final String COUNTRY_ENABLED_KEY = "countryEnabled";
    private boolean countryEnabled = false;

    /**
     * Only one mapper is listed, so getResponseMapper can succeed only for that mapper's
     * identifier.
     */
    static final ResponseMapper[] MAPPERS = { //
            new SimpleResponseMapper.Builder() //
                    .withBody() //
                    .build(), //
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Taken from the mapper itself, so a fresh instance always finds its mapper in
     * getResponseMapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Every value is written whatever its enabled flag, so a disabled value is kept for when the
     * flag is turned on again.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(CATEGORY_KEY, category);
        settings.addBoolean(CATEGORY_ENABLED_KEY, categoryEnabled);
        settings.addString(LANGUAGE_KEY, language);
        settings.addBoolean(LANGUAGE_ENABLED_KEY, languageEnabled);
        settings.addString(COUNTRY_KEY, country);
        settings.addBoolean(COUNTRY_ENABLED_KEY, countryEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each getter returns its default when the key is missing, so loading never fails because of
     * missing keys.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        category = settings.getString(CATEGORY_KEY, CATEGORY_DEFAULT_VALUE);
        categoryEnabled = settings.getBoolean(CATEGORY_ENABLED_KEY, false);
        language = settings.getString(LANGUAGE_KEY, LANGUAGE_DEFAULT_VALUE);
        languageEnabled = settings.getBoolean(LANGUAGE_ENABLED_KEY, false);
        country = settings.getString(COUNTRY_KEY, COUNTRY_DEFAULT_VALUE);
        countryEnabled = settings.getBoolean(COUNTRY_ENABLED_KEY, false);
        // settings saved without a result format fall back to the raw response
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only presence is checked. The value is not compared with the identifiers in MAPPERS, and the
     * other fields are not checked against their value lists.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String category() {
        return category;
    }

    /**
     * The value is stored as given, without checking it against CATEGORY_VALUES.
     */
    void category(final String value) {
        category = value;
    }

    boolean categoryEnabled() {
        return categoryEnabled;
    }

    void categoryEnabled(final boolean value) {
        categoryEnabled = value;
    }

    String language() {
        return language;
    }

    void language(final String value) {
        language = value;
    }

    boolean languageEnabled() {
        return languageEnabled;
    }

    void languageEnabled(final boolean value) {
        languageEnabled = value;
    }

    String country() {
        return country;
    }

    void country(final String value) {
        country = value;
    }

    boolean countryEnabled() {
        return countryEnabled;
    }

    void countryEnabled(final boolean value) {
        countryEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * The first mapper whose identifier equals the stored format is returned. If none matches, for
     * example "raw_response" when no listed mapper has that identifier, orElseThrow throws
     * NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }
}
