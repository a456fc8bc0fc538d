package com.bratavan.nodes.spoonacular.operation.visualizeequipment;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings for the <em>Visualize Equipment</em> node.
 *
 */
class VisualizeEquipmentNodeSettings {

    /**
     * The values for the settings value "Content Type".
     */
    static final String[] CONTENT_TYPE_VALUES = new String[] {
        "application/x-www-form-urlencoded",
        "application/json",
        "multipart/form-data",
    };

    /**
     * The config key for the settings value "Content Type".
     */
    private static final String CONTENT_TYPE_KEY = "contentType";

    /**
     * The default value for the settings value "Content Type".
     */
    private static final String CONTENT_TYPE_DEFAULT_VALUE = CONTENT_TYPE_VALUES[0];

    /**
     * The setting value "Content Type".
     *
     * Indicates the media type of the body part of the HTTP request.
     */
    private String contentType = CONTENT_TYPE_DEFAULT_VALUE;

    /**
     * The config key for the settings value "Content Type Enabled".
     */
    private static final String CONTENT_TYPE_ENABLED_KEY = "contentTypeEnabled";

    /**
     * The setting value "Content Type Enabled".
     *
     * Whether the setting value "Content Type" should be included in the request.
     */
    private boolean contentTypeEnabled = false;

    /**
     * The values for the settings value "Accept".
     */
    static final String[] ACCEPT_VALUES = new String[] {
        "application/json",
        "text/html",
        "media/*",
    };

    /**
     * The config key for the settings value "Accept".
     */
    private static final String ACCEPT_KEY = "accept";

    /**
     * The default value for the settings value "Accept".
     */
    private static final String ACCEPT_DEFAULT_VALUE = ACCEPT_VALUES[0];

    /**
     * The setting value "Accept".
     *
     * Indicates the media type of the server response.
     */
    private String accept = ACCEPT_DEFAULT_VALUE;

    /**
     * The config key for the settings value "Accept Enabled".
     */
    private static final String ACCEPT_ENABLED_KEY = "acceptEnabled";

    /**
     * The setting value "Accept Enabled".
     *
     * Whether the setting value "Accept" should be included in the request.
     */
    private boolean acceptEnabled = false;

    /**
     * The config key for the settings value "Body".
     */
    private static final String BODY_KEY = "body";

    /**
     * The default value for the settings value "Body".
     */
    private static final String BODY_DEFAULT_VALUE = null;

    /**
     * The setting value "Body".
     */
    private String body = BODY_DEFAULT_VALUE;

    /**
     * The values for the settings value "Result Format".
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build(),
    };

    /**
     * The config key for the settings value "Result Format".
     */
    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The default value for the settings value "Result Format".
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    /**
     * The setting value "Result Format".
     *
     * The representation of the HTTP response in the output table.
     */
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves current parameters to settings object.
     *
     * @param settings the settings object to save parameters to
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        // These keys must match the ones read in loadSettingsFrom. After renaming a key, stored
        // settings silently fall back to defaults.
        settings.addString(CONTENT_TYPE_KEY, contentType);
        settings.addBoolean(CONTENT_TYPE_ENABLED_KEY, contentTypeEnabled);
        settings.addString(ACCEPT_KEY, accept);
        settings.addBoolean(ACCEPT_ENABLED_KEY, acceptEnabled);
        // Body may be null and is stored as such.
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Loads parameters from settings object.
     *
     * @param settings the settings object to load parameters from
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each missing key falls back to its field default, so settings lacking newer keys still
        // load.
        contentType = settings.getString(CONTENT_TYPE_KEY, CONTENT_TYPE_DEFAULT_VALUE);
        contentTypeEnabled = settings.getBoolean(CONTENT_TYPE_ENABLED_KEY, false);
        accept = settings.getString(ACCEPT_KEY, ACCEPT_DEFAULT_VALUE);
        acceptEnabled = settings.getBoolean(ACCEPT_ENABLED_KEY, false);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // A missing key yields "raw_response". getResponseMapper succeeds only if some entry in
        // MAPPERS has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Validates current parameters.
     *
     * @throws InvalidSettingsException if parameters are invalid
     */
    void validateSettings() throws InvalidSettingsException {
        // Result format is the only required value. Content type, accept and body may be null or
        // empty here.
        if (null == resultFormat || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Returns the setting value "Content Type".
     *
     * @return the setting value "Content Type"
     */
    String contentType() {
        return contentType;
    }

    /**
     * Sets the setting value "Content Type" to the provided {@code value}.
     *
     * @param value the new value of the setting "Content Type"
     */
    void contentType(final String value) {
        // The value is not checked against CONTENT_TYPE_VALUES, so any string is kept and later
        // sent as given.
        contentType = value;
    }

    /**
     * Returns the setting value "Content Type Enabled".
     *
     * @return the setting value "Content Type Enabled"
     */
    boolean contentTypeEnabled() {
        return contentTypeEnabled;
    }

    /**
     * Sets the setting value "Content Type Enabled" to the provided {@code value}.
     *
     * @param value the new value of the setting "Content Type Enabled"
     */
    void contentTypeEnabled(final boolean value) {
        contentTypeEnabled = value;
    }

    /**
     * Returns the setting value "Accept".
     *
     * @return the setting value "Accept"
     */
    String accept() {
        return accept;
    }

    /**
     * Sets the setting value "Accept" to the provided {@code value}.
     *
     * @param value the new value of the setting "Accept"
     */
    void accept(final String value) {
        // The value is not checked against ACCEPT_VALUES.
        accept = value;
    }

    /**
     * Returns the setting value "Accept Enabled".
     *
     * @return the setting value "Accept Enabled"
     */
    boolean acceptEnabled() {
        return acceptEnabled;
    }

    /**
     * Sets the setting value "Accept Enabled" to the provided {@code value}.
     *
     * @param value the new value of the setting "Accept Enabled"
     */
    void acceptEnabled(final boolean value) {
        acceptEnabled = value;
    }

    /**
     * Returns the setting value "Body".
     *
     * @return the setting value "Body"
     */
    String body() {
        return body;
    }

    /**
     * Sets the setting value "Body" to the provided {@code value}.
     *
     * @param value the new value of the setting "Body"
     */
    void body(final String value) {
        // Null is accepted and saved as null.
        body = value;
    }

    /**
     * Returns the setting value "Result Format".
     *
     * @return the setting value "Result Format"
     */
    String resultFormat() {
        return resultFormat;
    }

    /**
     * Sets the setting value "Result Format" to the provided {@code value}.
     *
     * @param value the new value of the setting "Result Format"
     */
    void resultFormat(final String value) {
        // The value is not checked against MAPPERS here. A mismatch only surfaces in
        // getResponseMapper.
        resultFormat = value;
    }

    /**
     * Returns the response mapper selected by the setting "Result Format".
     *
     * @return the selected response mapper
     */
    ResponseMapper getResponseMapper(){
        String resultFormat = resultFormat();
        // The first mapper whose identifier matches is returned. An unknown identifier makes
        // orElseThrow throw NoSuchElementException, which neither configure nor the dialog
        // catches.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
