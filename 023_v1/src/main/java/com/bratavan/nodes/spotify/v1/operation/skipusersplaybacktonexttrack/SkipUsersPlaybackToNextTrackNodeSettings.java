/*
 * Holds the node's three options (device id, whether to send it, and result format identifier) and
 * maps them to and from the framework's settings store under fixed keys. The dialog and the model
 * each keep their own instance, and values travel between them only through saveSettingsTo and
 * loadSettingsFrom. getResponseMapper turns the stored identifier back into one of the MAPPERS.
 */
package com.bratavan.nodes.spotify.v1.operation.skipusersplaybacktonexttrack;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SkipUsersPlaybackToNextTrackNodeSettings {

    private static final String DEVICE_ID_KEY = "deviceId";
    private static final String DEVICE_ID_DEFAULT_VALUE = null;
    private String deviceId = DEVICE_ID_DEFAULT_VALUE;

    private static final String DEVICE_ID_ENABLED_KEY = "deviceIdEnabled";
    private boolean deviceIdEnabled = false;

    /**
     * The single available mapper; its identifier is the default result format.
     */
    final static ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder().build(),
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(DEVICE_ID_KEY, deviceId);
        settings.addBoolean(DEVICE_ID_ENABLED_KEY, deviceIdEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Missing keys fall back to defaults, so partial settings still load; the result format
        // falls back to a fixed string literal.
        deviceId = settings.getString(DEVICE_ID_KEY, DEVICE_ID_DEFAULT_VALUE);
        deviceIdEnabled = settings.getBoolean(DEVICE_ID_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked; an empty or missing device id passes even when enabled.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String deviceId() {
        return deviceId;
    }

    void deviceId(final String value) {
        deviceId = value;
    }

    boolean deviceIdEnabled() {
        return deviceIdEnabled;
    }

    void deviceIdEnabled(final boolean value) {
        deviceIdEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored one; with no match, or a null
     * result format, orElseThrow raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                     .filter(m -> m.identifier()
                                   .equals(resultFormat))
                     .findFirst()
                     .orElseThrow();
    }
}
