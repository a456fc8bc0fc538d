/*
 * Holds the three timeout values in seconds, each defaulting to 10. Both the node model and the
 * dialog read and write the settings through this class, which keeps their keys and defaults the
 * same.
 */
package com.bratavan.nodes.spoonacular.timeout;

import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class TimeoutNodeSettings {

    private static final String CONNECT_TIMEOUT_KEY = "connectTimeout";
    /**
     * Also used as the dialog spinner's starting value.
     */
    static final int CONNECT_TIMEOUT_DEFAULT_VALUE = 10;
    private int connectTimeout = CONNECT_TIMEOUT_DEFAULT_VALUE;
    private static final String READ_TIMEOUT_KEY = "readTimeout";
    static final int READ_TIMEOUT_DEFAULT_VALUE = 10;
    private int readTimeout = READ_TIMEOUT_DEFAULT_VALUE;
    private static final String WRITE_TIMEOUT_KEY = "writeTimeout";
    static final int WRITE_TIMEOUT_DEFAULT_VALUE = 10;
    private int writeTimeout = WRITE_TIMEOUT_DEFAULT_VALUE;

    /**
     * The key names here must match those read in loadSettingsFrom; changing them would make older
     * saved settings fall back to defaults.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(CONNECT_TIMEOUT_KEY, connectTimeout);
        settings.addInt(READ_TIMEOUT_KEY, readTimeout);
        settings.addInt(WRITE_TIMEOUT_KEY, writeTimeout);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Uses the defaulting getter, so a missing key gives 10 instead of throwing. Stored values
        // are not range-checked here.
        connectTimeout = settings.getInt(CONNECT_TIMEOUT_KEY, CONNECT_TIMEOUT_DEFAULT_VALUE);
        readTimeout = settings.getInt(READ_TIMEOUT_KEY, READ_TIMEOUT_DEFAULT_VALUE);
        writeTimeout = settings.getInt(WRITE_TIMEOUT_KEY, WRITE_TIMEOUT_DEFAULT_VALUE);
    }

    int connectTimeout() {
        return connectTimeout;
    }

    void connectTimeout(final int value) {
        connectTimeout = value;
    }

    int readTimeout() {
        return readTimeout;
    }

    void readTimeout(final int value) {
        readTimeout = value;
    }

    int writeTimeout() {
        return writeTimeout;
    }

    void writeTimeout(final int value) {
        writeTimeout = value;
    }
}
