/*
 * Holds the node's four settings under their own keys and moves them to and from KNIME settings
 * objects. The four are the volume percent, the device id, whether the device id is used, and the
 * result format identifier. The dialog and the model each keep their own instance, and values pass
 * between them only through saved settings. getResponseMapper turns the stored identifier back
 * into one of the MAPPERS entries.
 */
package com.bratavan.nodes.spotify.v1.operation.setvolumeforusersplayback;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SetVolumeForUsersPlaybackNodeSettings {

    private static final String VOLUME_PERCENT_KEY = "volumePercent";

    static final Integer VOLUME_PERCENT_DEFAULT_VALUE = 0;

    /**
     * Null bounds leave the dialog spinner unbounded.
     */
    static final Integer VOLUME_PERCENT_MINIMUM_VALUE = null;

    static final Integer VOLUME_PERCENT_MAXIMUM_VALUE = null;

    private int volumePercent = VOLUME_PERCENT_DEFAULT_VALUE;

    private static final String DEVICE_ID_KEY = "deviceId";

    private static final String DEVICE_ID_DEFAULT_VALUE = null;

    private String deviceId = DEVICE_ID_DEFAULT_VALUE;

    private static final String DEVICE_ID_ENABLED_KEY = "deviceIdEnabled";

    private boolean deviceIdEnabled = false;

    /**
     * Only one mapper is offered, a SimpleResponseMapper, and its identifier is the default result
     * format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{new SimpleResponseMapper.Builder().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addInt(VOLUME_PERCENT_KEY, this.volumePercent);
        settings.addString(DEVICE_ID_KEY, this.deviceId);
        settings.addBoolean(DEVICE_ID_ENABLED_KEY, this.deviceIdEnabled);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        // Each read supplies a default, so a missing key yields that default instead of an
        // exception.
        this.volumePercent = settings.getInt(VOLUME_PERCENT_KEY, VOLUME_PERCENT_DEFAULT_VALUE);
        this.deviceId = settings.getString(DEVICE_ID_KEY, DEVICE_ID_DEFAULT_VALUE);
        this.deviceIdEnabled = settings.getBoolean(DEVICE_ID_ENABLED_KEY, false);
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked; the volume and device id are accepted as stored.
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int volumePercent() {
        return volumePercent;
    }

    void volumePercent(int volumePercent) {
        this.volumePercent = volumePercent;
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
        // A linear search by identifier; an identifier that matches no mapper ends in
        // NoSuchElementException from orElseThrow.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
