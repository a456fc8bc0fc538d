/*
 * Holds the node's configuration as plain fields and moves it to and from KNIME settings under
 * fixed keys. Content type, language and accept each pair a chosen string with an enabled flag.
 * Each option array doubles as the dialog's choice list, and its first entry is the default. Body
 * is free text that defaults to null, and result format stores a mapper identifier that
 * getResponseMapper resolves against MAPPERS. The dialog and the model each own an instance, and
 * they share values only by saving and loading settings.
 */
package com.bratavan.nodes.spoonacular.operation.visualizeingredients;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class VisualizeIngredientsNodeSettings {

    /**
     * Array order is the order shown in the dialog; index 0 is the default.
     */
    static final String[] CONTENT_TYPE_VALUES = new String[] { "application/x-www-form-urlencoded", "application/json", "multipart/form-data" };
    private static final String CONTENT_TYPE_KEY = "contentType";
    private static final String CONTENT_TYPE_DEFAULT_VALUE = CONTENT_TYPE_VALUES[0];
    private String contentType = CONTENT_TYPE_DEFAULT_VALUE;

    private static final String CONTENT_TYPE_ENABLED_KEY = "contentTypeEnabled";
    private boolean contentTypeEnabled = false;

    static final String[] LANGUAGE_VALUES = new String[] { "en", "de" };
    private static final String LANGUAGE_KEY = "language";
    private static final String LANGUAGE_DEFAULT_VALUE = LANGUAGE_VALUES[0];
    private String language = LANGUAGE_DEFAULT_VALUE;

    private static final String LANGUAGE_ENABLED_KEY = "languageEnabled";
    private boolean languageEnabled = false;

    static final String[] ACCEPT_VALUES = new String[] { "application/json", "text/html", "media/*" };
    private static final String ACCEPT_KEY = "accept";
    private static final String ACCEPT_DEFAULT_VALUE = ACCEPT_VALUES[0];
    private String accept = ACCEPT_DEFAULT_VALUE;

    private static final String ACCEPT_ENABLED_KEY = "acceptEnabled";
    private boolean acceptEnabled = false;

    private static final String BODY_KEY = "body";
    /**
     * A null default is stored as is by addString and comes back as null from getString.
     */
    private static final String BODY_DEFAULT_VALUE = null;
    private String body = BODY_DEFAULT_VALUE;

    /**
     * The only mapper on offer, so the result format combo has a single entry, and its identifier
     * is the default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    VisualizeIngredientsNodeSettings() {
    }

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(CONTENT_TYPE_KEY, contentType);
        settings.addBoolean(CONTENT_TYPE_ENABLED_KEY, contentTypeEnabled);
        settings.addString(LANGUAGE_KEY, language);
        settings.addBoolean(LANGUAGE_ENABLED_KEY, languageEnabled);
        settings.addString(ACCEPT_KEY, accept);
        settings.addBoolean(ACCEPT_ENABLED_KEY, acceptEnabled);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // The defaulting getString returns the fallback only when the key is absent; a stored
        // value is returned even if it is not among CONTENT_TYPE_VALUES.
        contentType = settings.getString(CONTENT_TYPE_KEY, CONTENT_TYPE_DEFAULT_VALUE);
        contentTypeEnabled = settings.getBoolean(CONTENT_TYPE_ENABLED_KEY, false);
        language = settings.getString(LANGUAGE_KEY, LANGUAGE_DEFAULT_VALUE);
        languageEnabled = settings.getBoolean(LANGUAGE_ENABLED_KEY, false);
        accept = settings.getString(ACCEPT_KEY, ACCEPT_DEFAULT_VALUE);
        acceptEnabled = settings.getBoolean(ACCEPT_ENABLED_KEY, false);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // When the key is absent, the literal "raw_response" is used rather than
        // RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper resolves it only if some mapper's
        // identifier equals it.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Result format is the only value checked; the other strings are not matched against their
     * option arrays.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
        /**
         * Each setting has a same-named getter and setter overload; the setters store values
         * without checking them.
         */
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
     * Returns the first mapper whose identifier equals the stored string, so a value equal to
     * MAPPERS[0].identifier() yields MAPPERS[0]. When nothing matches, orElseThrow throws
     * NoSuchElementException, which surfaces in configure, execute and the dialog's load.
     */
    ResponseMapper getResponseMapper() {
        // Takes a snapshot of the field in a local variable that the filter lambda captures.
        var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst().orElseThrow();
    }

}
