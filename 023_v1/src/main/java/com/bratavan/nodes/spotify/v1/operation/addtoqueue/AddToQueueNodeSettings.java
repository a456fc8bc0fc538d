/*
 * Holds the add-to-queue settings: the target URI, an optional device ID with its enable flag, and
 * the result format identifier that selects one of the response mappers in MAPPERS. The dialog and
 * the model each keep their own instance and exchange values only through saveSettingsTo and
 * loadSettingsFrom, which share the same keys.
 */
package com.bratavan.nodes.spotify.v1.operation.addtoqueue;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AddToQueueNodeSettings {

    private static final String URI_KEY = "uri";
    private static final String URI_DEFAULT_VALUE = null;
    private String uri = URI_DEFAULT_VALUE;

    private static final String DEVICE_ID_KEY = "deviceId";
    private static final String DEVICE_ID_DEFAULT_VALUE = null;
    private String deviceId = DEVICE_ID_DEFAULT_VALUE;

    private static final String DEVICE_ID_ENABLED_KEY = "deviceIdEnabled";
    private boolean deviceIdEnabled = false;

    /**
     * Single mapper built with default builder options; MAPPERS[0] also supplies the default
     * result format, so the order of entries matters.
     */
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder()
                    .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(URI_KEY, uri);
        settings.addString(DEVICE_ID_KEY, deviceId);
        settings.addBoolean(DEVICE_ID_ENABLED_KEY, deviceIdEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        uri = settings.getString(URI_KEY, URI_DEFAULT_VALUE);
        deviceId = settings.getString(DEVICE_ID_KEY, DEVICE_ID_DEFAULT_VALUE);
        deviceIdEnabled = settings.getBoolean(DEVICE_ID_ENABLED_KEY, false);
        // When the key is absent the fallback is raw_response, and getResponseMapper then needs a
        // mapper whose identifier equals it.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the URI and result format are required; the device ID may stay empty even when it is
     * enabled.
     */
    void validateSettings() throws InvalidSettingsException {
        if (uri == null || uri.isEmpty()) {
            throw new InvalidSettingsException("Value for “Uri” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String uri() {
        return uri;
    }

    void uri(final String uri) {
        this.uri = uri;
    }

    String deviceId() {
        return deviceId;
    }

    void deviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    boolean deviceIdEnabled() {
        return deviceIdEnabled;
    }

    void deviceIdEnabled(final boolean deviceIdEnabled) {
        this.deviceIdEnabled = deviceIdEnabled;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String resultFormat) {
        this.resultFormat = resultFormat;
    }

    /**
     * Returns the first mapper whose identifier equals the stored format; if none match, including
     * when the format is null, orElseThrow raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }
}
