/*
 * Holds the four node settings, each with its key and default, writes and reads them through the
 * node settings API, and maps the result-format identifier to a ResponseMapper. The dialog and the
 * model each own an instance, and values move between them only through saveSettingsTo and
 * loadSettingsFrom. MAPPERS lists the formats offered, and its first entry is the default.
 */
package com.bratavan.nodes.spotify.v1.operation.toggleshuffleforusersplayback;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * The settings of the Toggle Shuffle For User's Playback node.
 *
 */
class ToggleShuffleForUsersPlaybackNodeSettings {
    // State

    private static final String STATE_KEY = "state";
    private static final boolean STATE_DEFAULT_VALUE = false;
    /**
     * Defaults to false, which means shuffle off.
     */
    private boolean state = STATE_DEFAULT_VALUE;

    // Options

    private static final String DEVICE_ID_KEY = "deviceId";
    private static final String DEVICE_ID_DEFAULT_VALUE = null;
    /**
     * Starts as null and is saved as is, even when not enabled.
     */
    private String deviceId = DEVICE_ID_DEFAULT_VALUE;

    private static final String DEVICE_ID_ENABLED_KEY = "deviceIdEnabled";
    /**
     * Defaults to false, so the device id is left out of requests until enabled.
     */
    private boolean deviceIdEnabled = false;


    /**
     * Holds a single mapper; its order drives the dialog's combo box and the default choice.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{new SimpleResponseMapper.Builder().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The default is derived from the first mapper instead of a fixed string.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    // Methods

    /**
     * Saves the settings in a node settings object.
     *
     * @param settings
     *            Settings object to save settings in.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        // The keys here must match those read in loadSettingsFrom, or saved values will not be
        // found.
        settings.addBoolean(STATE_KEY, this.state);
        settings.addString(DEVICE_ID_KEY, this.deviceId);
        settings.addBoolean(DEVICE_ID_ENABLED_KEY, this.deviceIdEnabled);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    /**
     * Loads the settings from a node settings object.
     *
     * @param settings
     *            The object from which the settings are loaded.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        // Each missing key falls back to a default, so older or empty settings still load.
        this.state = settings.getBoolean(STATE_KEY, STATE_DEFAULT_VALUE);
        this.deviceId = settings.getString(DEVICE_ID_KEY, DEVICE_ID_DEFAULT_VALUE);
        this.deviceIdEnabled = settings.getBoolean(DEVICE_ID_ENABLED_KEY, false);
        // A missing result format falls back to the literal "raw_response", which
        // getResponseMapper then has to find among the MAPPERS identifiers.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Validates the settings hold in this object.
     *
     * @throws InvalidSettingsException
     *             if settings are invalid
     */
    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked; the device id may be null or empty even when enabled.
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    // Getter & Setter

    boolean state() {
        return state;
    }

    void state(boolean state) {
        this.state = state;
    }

    String deviceId() {
        return deviceId;
    }

    void deviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    boolean deviceIdEnabled() {
        return deviceIdEnabled;
    }

    void deviceIdEnabled(boolean deviceIdEnabled) {
        this.deviceIdEnabled = deviceIdEnabled;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String resultFormat) {
        this.resultFormat = resultFormat;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored one; orElseThrow throws
        // NoSuchElementException when none match, including when resultFormat is null.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
