/*
 * Holds the node's four options (sender id, JSON body, body flag and result format) and converts
 * them to and from KNIME settings under fixed keys. The dialog and the model each keep their own
 * instance, and both save and load go through saveSettingsTo and loadSettingsFrom.
 */
package com.bratavan.nodes.brevo.v3.operation.validatesenderbyotp;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ValidateSenderByOTPNodeSettings {

    private static final String SENDER_ID_KEY = "senderId";

    static final Integer SENDER_ID_DEFAULT_VALUE = 0;
    /**
     * These null bounds go to the dialog's spinner, which then puts no limit on the id.
     */
    static final Integer SENDER_ID_MINIMUM_VALUE = null;
    static final Integer SENDER_ID_MAXIMUM_VALUE = null;
    private int senderId = SENDER_ID_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";

    /**
     * Read once from a resource beside this class and used as the body until loaded settings
     * replace it.
     */
    private static final String BODY_DEFAULT_VALUE =
            Utils.readToString("body_example.json", ValidateSenderByOTPNodeSettings.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    private static final String BODY_ENABLED_KEY = "bodyEnabled";

    private boolean bodyEnabled = false;

    /**
     * Holds a single mapper; its identifier is the default result format, and getResponseMapper
     * looks up stored identifiers here.
     */
    static final ResponseMapper MAPPERS[] =
            new ResponseMapper[] {new SimpleResponseMapper.Builder().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addInt(SENDER_ID_KEY, senderId);
        settings.addString(BODY_KEY, body);
        settings.addBoolean(BODY_ENABLED_KEY, bodyEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        // Missing keys fall back to defaults, so settings saved without a key still load.
        senderId = settings.getInt(SENDER_ID_KEY, SENDER_ID_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        bodyEnabled = settings.getBoolean(BODY_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the result format is required; sender id and body are not checked.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int senderId() {
        return senderId;
    }

    void senderId(int value) {
        senderId = value;
    }

    String body() {
        return body;
    }

    void body(String value) {
        body = value;
    }

    boolean bodyEnabled() {
        return bodyEnabled;
    }

    void bodyEnabled(boolean value) {
        bodyEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored format; if none matches,
        // orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter((m) -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }
}
