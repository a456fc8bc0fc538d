/*
 * Holds the top-news options shared by the dialog and the model and converts them to and from
 * KNIME settings under fixed string keys. The dialog writes values through the setters, the model
 * reads them through the getters, and saveSettingsTo and loadSettingsFrom give the persistent
 * form, with defaults for any missing key. The result format is kept as a string identifier that
 * getResponseMapper resolves against MAPPERS on each call.
 */
package com.bratavan.nodes.worldnewsapi.v1.operation.topnews;

import com.bratavan.nodes.worldnewsapi.v1.ResponseMapper;
import com.bratavan.nodes.worldnewsapi.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class TopNewsNodeSettings {

    private static final String SOURCE_COUNTRY_KEY = "sourceCountry";

    /**
     * A null default means a fresh instance fails validateSettings until a source country is set.
     */
    private static final String SOURCE_COUNTRY_DEFAULT_VALUE = null;

    private String sourceCountry = SOURCE_COUNTRY_DEFAULT_VALUE;

    private static final String LANGUAGE_KEY = "language";

    private static final String LANGUAGE_DEFAULT_VALUE = null;

    private String language = LANGUAGE_DEFAULT_VALUE;

    private static final String DATE_KEY = "date";

    private static final String DATE_DEFAULT_VALUE = null;

    private String date = DATE_DEFAULT_VALUE;

    private static final String DATE_ENABLED_KEY = "dateEnabled";

    /**
     * Both enable flags start false, so date and headlines-only stay out of requests until
     * switched on.
     */
    private boolean dateEnabled = false;

    private static final String HEADLINES_ONLY_KEY = "headlinesOnly";

    private static final boolean HEADLINES_ONLY_DEFAULT_VALUE = false;

    private boolean headlinesOnly = HEADLINES_ONLY_DEFAULT_VALUE;

    private static final String HEADLINES_ONLY_ENABLED_KEY = "headlinesOnlyEnabled";

    private boolean headlinesOnlyEnabled = false;

    /**
     * The only available mapper; its identifier is the default result format, and the dialog's
     * combo box offers exactly this array.
     */
    static final ResponseMapper[] MAPPERS = {new SimpleResponseMapper.Builder().withBody().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(SOURCE_COUNTRY_KEY, sourceCountry);
        settings.addString(LANGUAGE_KEY, language);
        settings.addString(DATE_KEY, date);
        settings.addBoolean(DATE_ENABLED_KEY, dateEnabled);
        settings.addBoolean(HEADLINES_ONLY_KEY, headlinesOnly);
        settings.addBoolean(HEADLINES_ONLY_ENABLED_KEY, headlinesOnlyEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each key falls back to its default when absent; for result format the fallback is the
     * identifier string raw_response.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        sourceCountry = settings.getString(SOURCE_COUNTRY_KEY, SOURCE_COUNTRY_DEFAULT_VALUE);
        language = settings.getString(LANGUAGE_KEY, LANGUAGE_DEFAULT_VALUE);
        date = settings.getString(DATE_KEY, DATE_DEFAULT_VALUE);
        dateEnabled = settings.getBoolean(DATE_ENABLED_KEY, false);
        headlinesOnly = settings.getBoolean(HEADLINES_ONLY_KEY, HEADLINES_ONLY_DEFAULT_VALUE);
        headlinesOnlyEnabled = settings.getBoolean(HEADLINES_ONLY_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks only the three required strings and reports the first one that is null or empty; the
     * date and the boolean flags are not checked.
     */
    void validateSettings() throws InvalidSettingsException {
        if (null == sourceCountry || sourceCountry.isEmpty()) {
            throw new InvalidSettingsException("Value for “Source Country” is required.");
        }
        if (null == language || language.isEmpty()) {
            throw new InvalidSettingsException("Value for “Language” is required.");
        }
        if (null == resultFormat || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String sourceCountry() {
        return sourceCountry;
    }

    void sourceCountry(final String value) {
        sourceCountry = value;
    }

    String language() {
        return language;
    }

    void language(final String value) {
        language = value;
    }

    String date() {
        return date;
    }

    void date(final String value) {
        date = value;
    }

    boolean dateEnabled() {
        return dateEnabled;
    }

    void dateEnabled(final boolean value) {
        dateEnabled = value;
    }

    boolean headlinesOnly() {
        return headlinesOnly;
    }

    void headlinesOnly(final boolean value) {
        headlinesOnly = value;
    }

    boolean headlinesOnlyEnabled() {
        return headlinesOnlyEnabled;
    }

    void headlinesOnlyEnabled(final boolean value) {
        headlinesOnlyEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS by identifier; orElseThrow raises NoSuchElementException when nothing
     * matches, and that exception reaches callers such as configure, execute and the dialog's
     * load.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
