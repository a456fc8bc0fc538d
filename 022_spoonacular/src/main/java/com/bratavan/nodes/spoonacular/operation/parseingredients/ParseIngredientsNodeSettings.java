/*
 * Holds the six options of the Parse Ingredients node and stores them in KNIME settings under
 * fixed keys. The dialog and the model each own an instance. The dialog fills its copy from the
 * widgets and saves it. The model loads its copy and reads the flags and values when building the
 * request. The result format is kept as a mapper identifier string and resolved to a
 * ResponseMapper on demand by getResponseMapper.
 */
package com.bratavan.nodes.spoonacular.operation.parseingredients;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ParseIngredientsNodeSettings {

    /**
     * Choices offered by the dialog combo; the first entry is also the default value.
     */
    static final String[] CONTENT_TYPE_VALUES = {
            "application/x-www-form-urlencoded", "application/json", "multipart/form-data"
    };
    private static final String CONTENT_TYPE_KEY = "contentType";
    private static final String CONTENT_TYPE_DEFAULT_VALUE = CONTENT_TYPE_VALUES[0];
    private String contentType = CONTENT_TYPE_DEFAULT_VALUE;

    private static final String CONTENT_TYPE_ENABLED_KEY = "contentTypeEnabled";
    private boolean contentTypeEnabled = false;

    static final String[] LANGUAGE_VALUES = {
            "en", "de"
    };
    private static final String LANGUAGE_KEY = "language";
    private static final String LANGUAGE_DEFAULT_VALUE = LANGUAGE_VALUES[0];
    private String language = LANGUAGE_DEFAULT_VALUE;

    private static final String LANGUAGE_ENABLED_KEY = "languageEnabled";
    private boolean languageEnabled = false;

    private static final String BODY_KEY = "body";
    /**
     * The body has no default text; null is what save writes if it was never set.
     */
    private static final String BODY_DEFAULT_VALUE = null;
    private String body = BODY_DEFAULT_VALUE;

    /**
     * Only one mapper is defined, built with withBody. It must be declared before
     * RESULT_FORMAT_DEFAULT_VALUE, because static fields initialize in textual order and that
     * default reads MAPPERS[0].
     */
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves current settings to the provided settings object.
     *
     * @param settings Settings to be saved to
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        // Writes all values regardless of the enabled flags, so a disabled option keeps its last
        // choice across save and reload.
        settings.addString(CONTENT_TYPE_KEY, contentType);
        settings.addBoolean(CONTENT_TYPE_ENABLED_KEY, contentTypeEnabled);
        settings.addString(LANGUAGE_KEY, language);
        settings.addBoolean(LANGUAGE_ENABLED_KEY, languageEnabled);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Loads settings from the provided settings object.
     *
     * @param settings Settings to load from
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each getter falls back to the given default when the key is absent, so settings that
        // lack some keys still load without an exception.
        this.contentType = settings.getString(CONTENT_TYPE_KEY, CONTENT_TYPE_DEFAULT_VALUE);
        this.contentTypeEnabled = settings.getBoolean(CONTENT_TYPE_ENABLED_KEY, false);
        this.language = settings.getString(LANGUAGE_KEY, LANGUAGE_DEFAULT_VALUE);
        this.languageEnabled = settings.getBoolean(LANGUAGE_ENABLED_KEY, false);
        this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Verifies that settings are present and valid.
     *
     * @throws InvalidSettingsException if settings are missing or invalid
     */
    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked; an empty or null content type, language or body all
        // pass.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String contentType() {
        return contentType;
    }

    void contentType(String contentType) {
        this.contentType = contentType;
    }

    boolean contentTypeEnabled() {
        return contentTypeEnabled;
    }

    void contentTypeEnabled(boolean contentTypeEnabled) {
        this.contentTypeEnabled = contentTypeEnabled;
    }

    String language() {
        return language;
    }

    void language(String language) {
        this.language = language;
    }

    boolean languageEnabled() {
        return languageEnabled;
    }

    void languageEnabled(boolean languageEnabled) {
        this.languageEnabled = languageEnabled;
    }

    String body() {
        return body;
    }

    void body(String body) {
        this.body = body;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String resultFormat) {
        this.resultFormat = resultFormat;
    }

    /**
     * Matches the stored identifier against MAPPERS using equals and returns the first hit. With
     * no match, orElseThrow raises NoSuchElementException, which reaches both configure and
     * execute.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }
}
