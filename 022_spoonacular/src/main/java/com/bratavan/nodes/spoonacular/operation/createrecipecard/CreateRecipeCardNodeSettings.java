/*
 * Holds the node's four options: content type, its enable flag, body and result format. It saves
 * and loads them under fixed keys, falling back to defaults when a key is missing. It checks that
 * the result format is present and resolves that identifier to one of the MAPPERS. The dialog and
 * the model each hold their own instance and exchange values only through NodeSettings.
 */
package com.bratavan.nodes.spoonacular.operation.createrecipecard;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateRecipeCardNodeSettings {

    /**
     * Offered in the dialog's combo; the first entry is the default content type.
     */
    static final String[] CONTENT_TYPE_VALUES = {
            "application/x-www-form-urlencoded",
            "application/json",
            "multipart/form-data"};

    private static final String CONTENT_TYPE_KEY = "contentType";
    private static final String CONTENT_TYPE_DEFAULT_VALUE = CONTENT_TYPE_VALUES[0];
    private String contentType = CONTENT_TYPE_DEFAULT_VALUE;

    private static final String CONTENT_TYPE_ENABLED_KEY = "contentTypeEnabled";
    /**
     * Off by default, so no Content-Type header is sent until the user enables it.
     */
    private boolean contentTypeEnabled = false;

    private static final String BODY_KEY = "body";
    /**
     * A null default is written as a null string by saveSettingsTo and read back as null.
     */
    private static final String BODY_DEFAULT_VALUE = null;
    private String body = BODY_DEFAULT_VALUE;

    /**
     * A single mapper, so its identifier is both the default result format and the only value
     * getResponseMapper can resolve.
     */
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {

        settings.addString(CONTENT_TYPE_KEY, contentType);
        settings.addBoolean(CONTENT_TYPE_ENABLED_KEY, contentTypeEnabled);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {

        // Each getter with a default means settings saved without a key still load, using that
        // key's default.
        contentType = settings.getString(CONTENT_TYPE_KEY, CONTENT_TYPE_DEFAULT_VALUE);
        contentTypeEnabled = settings.getBoolean(CONTENT_TYPE_ENABLED_KEY, false);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // A missing key yields "raw_response", which getResponseMapper resolves only if some entry
        // in MAPPERS has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked: null or empty throws, and the other fields are accepted
     * as they are.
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

    String body() {
        return body;
    }

    void body(String value) {
        this.body = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS in order for the first identifier equal to the stored string; if none
     * matches, orElseThrow throws NoSuchElementException. The local copy lets the lambda capture
     * the value.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
