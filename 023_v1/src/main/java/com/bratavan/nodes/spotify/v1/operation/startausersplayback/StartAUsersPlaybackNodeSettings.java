/*
 * Holds the node's four settings: device id, its enabled flag, a JSON body and a result format
 * identifier. Each has a storage key and a default, and is written to and read from KNIME
 * settings. Validation checks only the result format. The stored identifier is resolved to one of
 * the mappers in MAPPERS.
 */
package com.bratavan.nodes.spotify.v1.operation.startausersplayback;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This class holds the node settings to configure the node.
 */
class StartAUsersPlaybackNodeSettings {

    // Device Id
    private static final String DEVICE_ID_KEY = "deviceId";
    /**
     * A null default means no device id until the user enters one.
     */
    private static final String DEVICE_ID_DEFAULT_VALUE = null;
    private String deviceId = DEVICE_ID_DEFAULT_VALUE;

    private static final String DEVICE_ID_ENABLED_KEY = "deviceIdEnabled";
    private boolean deviceIdEnabled = false;

    // Body
    private static final String BODY_KEY = "body";
    /**
     * Read once when the class loads, from a resource next to this class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", StartAUsersPlaybackNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    // Result format
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new SimpleResponseMapper.Builder().build() };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * By default the result format is the first mapper's identifier.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(DEVICE_ID_KEY, deviceId);
        settings.addBoolean(DEVICE_ID_ENABLED_KEY, deviceIdEnabled);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each read passes a default, so settings that lack a key still load.
        deviceId = settings.getString(DEVICE_ID_KEY, DEVICE_ID_DEFAULT_VALUE);
        deviceIdEnabled = settings.getBoolean(DEVICE_ID_ENABLED_KEY, false);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // For a missing key the fallback is this literal identifier, not
        // RESULT_FORMAT_DEFAULT_VALUE.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only a null or empty result format is rejected; the device id and body are not checked.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String deviceId() {
        return deviceId;
    }

    void deviceId(String val) {
        this.deviceId = val;
    }

    boolean deviceIdEnabled() {
        return deviceIdEnabled;
    }

    void deviceIdEnabled(boolean val) {
        this.deviceIdEnabled = val;
    }

    String body() {
        return body;
    }

    void body(String val) {
        this.body = val;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String val) {
        this.resultFormat = val;
    }

    /**
     * Returns the first mapper whose identifier equals the stored value; orElseThrow throws
     * NoSuchElementException when none match. With the single mapper here, any other identifier
     * throws.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
