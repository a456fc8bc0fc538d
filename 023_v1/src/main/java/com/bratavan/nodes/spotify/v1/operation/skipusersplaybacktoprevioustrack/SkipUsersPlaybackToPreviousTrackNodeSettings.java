/*
 * Holds the node's three settings: an optional device id, whether it is sent, and the
 * result-format identifier. They are read and written under fixed keys. The dialog and the model
 * each own a separate instance. The identifier is matched against MAPPERS only when a mapper is
 * requested.
 */
package com.bratavan.nodes.spotify.v1.operation.skipusersplaybacktoprevioustrack;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SkipUsersPlaybackToPreviousTrackNodeSettings {

    /**
     * The single result format offered. Its identifier is the default format, and the dialog lists
     * this array as its choices.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().build(),
    };

    private static final String DEVICE_ID_KEY = "deviceId";

    /**
     * No device id by default; saving stores the null as it is.
     */
    private static final String DEVICE_ID_DEFAULT_VALUE = null;

    private String deviceId = DEVICE_ID_DEFAULT_VALUE;

    private static final String DEVICE_ID_ENABLED_KEY = "deviceIdEnabled";

    private boolean deviceIdEnabled = false;

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(DEVICE_ID_KEY, deviceId);
        settings.addBoolean(DEVICE_ID_ENABLED_KEY, deviceIdEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        // Missing keys fall back to defaults, so settings lacking a key still load instead of
        // throwing.
        deviceId = settings.getString(DEVICE_ID_KEY, DEVICE_ID_DEFAULT_VALUE);
        deviceIdEnabled = settings.getBoolean(DEVICE_ID_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked; the device id may be null or empty even when enabled.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String deviceId() {
        return deviceId;
    }

    void deviceId(String value) {
        this.deviceId = value;
    }

    boolean deviceIdEnabled() {
        return deviceIdEnabled;
    }

    void deviceIdEnabled(boolean value) {
        this.deviceIdEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Linear search of MAPPERS by identifier where the first match wins. An unknown identifier
        // throws NoSuchElementException from orElseThrow.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
