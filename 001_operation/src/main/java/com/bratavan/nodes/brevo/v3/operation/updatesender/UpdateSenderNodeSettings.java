/*
 * Holds the four values the dialog edits and the model reads: sender id, body text, body flag and
 * result-format identifier. Each value has a key and a default. saveSettingsTo writes all four,
 * and loadSettingsFrom restores them, using a default for any absent key. The result format is
 * kept as an identifier string and resolved to one of the MAPPERS by getResponseMapper.
 * validateSettings checks only that this identifier is present.
 */
package com.bratavan.nodes.brevo.v3.operation.updatesender;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UpdateSenderNodeSettings {

    // Sender Id
    private static final String SENDER_ID_KEY = "senderId";
    /**
     * The dialog spinner uses these three values as its start value and its bounds. The null
     * bounds leave it unbounded.
     */
    static final Integer SENDER_ID_DEFAULT_VALUE = 0;
    static final Integer SENDER_ID_MINIMUM_VALUE = null;
    static final Integer SENDER_ID_MAXIMUM_VALUE = null;
    private int senderId = SENDER_ID_DEFAULT_VALUE;

    // Body
    private static final String BODY_KEY = "body";
    /**
     * Read once, when the class loads, from a resource found relative to this class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateSenderNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    // Body Enabled
    private static final String BODY_ENABLED_KEY = "bodyEnabled";
    /**
     * Off by default, so the model sends an empty PUT body until the user enables the body.
     */
    private boolean bodyEnabled = false;

    // Result Format
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {new SimpleResponseMapper.Builder()
        .build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The identifier of the single mapper in MAPPERS.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(SENDER_ID_KEY, senderId);
        settings.addString(BODY_KEY, body);
        settings.addBoolean(BODY_ENABLED_KEY, bodyEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each getter has a default argument, so a missing key gives the default instead of an
        // exception.
        senderId = settings.getInt(SENDER_ID_KEY, SENDER_ID_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        bodyEnabled = settings.getBoolean(BODY_ENABLED_KEY, false);
        // An absent key yields the fixed string "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Rejects null or empty. Sender id and body pass unchecked.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int senderId() {
        return senderId;
    }

    void senderId(final int value) {
        senderId = value;
    }

    String body() {
        return body;
    }

    void body(final String value) {
        body = value;
    }

    boolean bodyEnabled() {
        return bodyEnabled;
    }

    void bodyEnabled(final boolean value) {
        bodyEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored string. If none matches,
        // orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
