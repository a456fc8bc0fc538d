/*
 * Holds the node's eight option values with their defaults, and moves them to and from KNIME
 * settings under fixed keys. The dialog and the model each keep their own instance. saveSettingsTo
 * and loadSettingsFrom use the same keys, so either side can read what the other wrote. The value
 * arrays double as the dialog's combo box choices, and getResponseMapper turns the result format
 * string back into a mapper object. Content type, accept and language each have an enabled flag,
 * false by default, which decides whether the model sends that value.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipenutrition;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class VisualizeRecipeNutritionNodeSettings {

    static final String[] CONTENT_TYPE_VALUES = new String[] {"application/x-www-form-urlencoded", "application/json", "multipart/form-data"};

    private static final String CONTENT_TYPE_KEY = "contentType";

    /**
     * Each default is the first entry of its value array, so reordering an array changes the
     * default.
     */
    private static final String CONTENT_TYPE_DEFAULT_VALUE = CONTENT_TYPE_VALUES[0];

    private String contentType = CONTENT_TYPE_DEFAULT_VALUE;

    private static final String CONTENT_TYPE_ENABLED_KEY = "contentTypeEnabled";

    private boolean contentTypeEnabled = false;

    static final String[] ACCEPT_VALUES = new String[] {"application/json", "text/html", "media/*"};

    private static final String ACCEPT_KEY = "accept";

    private static final String ACCEPT_DEFAULT_VALUE = ACCEPT_VALUES[0];

    private String accept = ACCEPT_DEFAULT_VALUE;

    private static final String ACCEPT_ENABLED_KEY = "acceptEnabled";

    private boolean acceptEnabled = false;

    static final String[] LANGUAGE_VALUES = new String[] {"en", "de"};

    private static final String LANGUAGE_KEY = "language";

    private static final String LANGUAGE_DEFAULT_VALUE = LANGUAGE_VALUES[0];

    private String language = LANGUAGE_DEFAULT_VALUE;

    private static final String LANGUAGE_ENABLED_KEY = "languageEnabled";

    private boolean languageEnabled = false;

    private static final String BODY_KEY = "body";

    /**
     * Body has neither a default value nor an enabled flag; a missing key loads as null.
     */
    private static final String BODY_DEFAULT_VALUE = null;

    private String body = BODY_DEFAULT_VALUE;

    /**
     * Holds exactly one mapper, built with withBody(); its identifier becomes the default result
     * format.
     */
    final static ResponseMapper[] MAPPERS = { new SimpleResponseMapper.Builder().withBody().build() };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(CONTENT_TYPE_KEY, contentType);
        settings.addBoolean(CONTENT_TYPE_ENABLED_KEY, contentTypeEnabled);
        settings.addString(ACCEPT_KEY, accept);
        settings.addBoolean(ACCEPT_ENABLED_KEY, acceptEnabled);
        settings.addString(LANGUAGE_KEY, language);
        settings.addBoolean(LANGUAGE_ENABLED_KEY, languageEnabled);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Every key is optional: a missing entry falls back to its default, so an incomplete settings
     * object still loads without error. Result format falls back to the literal identifier
     * raw_response rather than to the default constant.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        contentType = settings.getString(CONTENT_TYPE_KEY, CONTENT_TYPE_DEFAULT_VALUE);
        contentTypeEnabled = settings.getBoolean(CONTENT_TYPE_ENABLED_KEY, false);
        accept = settings.getString(ACCEPT_KEY, ACCEPT_DEFAULT_VALUE);
        acceptEnabled = settings.getBoolean(ACCEPT_ENABLED_KEY, false);
        language = settings.getString(LANGUAGE_KEY, LANGUAGE_DEFAULT_VALUE);
        languageEnabled = settings.getBoolean(LANGUAGE_ENABLED_KEY, false);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked; every other value is accepted as it is, including a null
     * body.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String contentType() {
        return contentType;
    }

    void contentType(String value) {
        contentType = value;
    }

    boolean contentTypeEnabled() {
        return contentTypeEnabled;
    }

    void contentTypeEnabled(boolean value) {
        contentTypeEnabled = value;
    }

    String accept() {
    	return accept;
    }

    void accept(String value) {
    	accept = value;
    }

    boolean acceptEnabled() {
        return acceptEnabled;
    }

    void acceptEnabled(boolean value) {
        acceptEnabled = value;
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

    String body() {
    	return body;
    }

    void body(String value) {
    	body = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Finds the mapper whose identifier equals the stored string. If none matches, orElseThrow
     * raises NoSuchElementException. A null resultFormat makes equals return false for every
     * mapper, so that case throws as well.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
