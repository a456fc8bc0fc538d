/*
 * Holds the node's four settings: locale, its enabled flag, the JSON request body, and the
 * result-format identifier. It saves and loads them under fixed keys, with defaults for keys that
 * are missing. It also owns the list of response mappers and finds the active one by identifier.
 * Both the dialog and the model keep their own instance of this class.
 */
package com.bratavan.nodes.spoonacular.operation.classifygroceryproductbulk;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;
import com.bratavan.nodes.spoonacular.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ClassifyGroceryProductBulkNodeSettings {

    private static final String LOCALE_KEY = "locale";
    /**
     * By default there is no locale, so the parameter stays unset until the user enters one.
     */
    private static final String LOCALE_DEFAULT_VALUE = null;
    private String locale = LOCALE_DEFAULT_VALUE;

    private static final String LOCALE_ENABLED_KEY = "localeEnabled";
    private boolean localeEnabled = false;

    private static final String BODY_KEY = "body";
    /**
     * Read once when the class is initialised from the resource body_example.json beside this
     * class, so a new node starts with an example body.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString(
            "body_example.json", ClassifyGroceryProductBulkNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    /**
     * There is a single mapper, which returns the response body as JSON. The dialog's combo lists
     * this array, and getResponseMapper searches it.
     */
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder()
                    // body (JSON)
                    .withBody()
                    .build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * A new instance selects the first mapper in the list.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(LOCALE_KEY, this.locale);
        settings.addBoolean(LOCALE_ENABLED_KEY, this.localeEnabled);
        settings.addString(BODY_KEY, this.body);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    /**
     * Each key falls back to the default given in its getter call, so settings saved without a key
     * still load without an error.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.locale = settings.getString(LOCALE_KEY, LOCALE_DEFAULT_VALUE);
        this.localeEnabled = settings.getBoolean(LOCALE_ENABLED_KEY, false);
        this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is required; a null or empty locale or body passes validation.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String locale() {
        return this.locale;
    }

    void locale(final String value) {
        this.locale = value;
    }

    boolean localeEnabled() {
        return this.localeEnabled;
    }

    void localeEnabled(final boolean value) {
        this.localeEnabled = value;
    }

    String body() {
        return this.body;
    }

    void body(final String value) {
        this.body = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final var f = this.resultFormat();
        // The search is linear over MAPPERS and returns the first mapper whose identifier equals
        // the stored string. If none matches, orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(f))
                .findFirst()
                .orElseThrow();
    }

}
