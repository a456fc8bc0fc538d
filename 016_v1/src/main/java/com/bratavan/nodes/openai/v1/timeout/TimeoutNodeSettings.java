/*
 * Holds the connect, read and write timeouts as ints, each defaulting to 60, and writes or reads
 * them under fixed keys in KNIME node settings. The dialog sets the values through the
 * int-argument overloads and then calls saveSettingsTo. In the other direction, it calls
 * loadSettingsFrom and then reads the values through the no-argument overloads.
 */
package com.bratavan.nodes.openai.v1.timeout;

import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class TimeoutNodeSettings {

    private static final String CONNECT_TIMEOUT_KEY = "connectTimeout";
    static final int CONNECT_TIMEOUT_DEFAULT_VALUE = 60;
    private int connectTimeout = CONNECT_TIMEOUT_DEFAULT_VALUE;

    private static final String READ_TIMEOUT_KEY = "readTimeout";
    static final int READ_TIMEOUT_DEFAULT_VALUE = 60;
    private int readTimeout = READ_TIMEOUT_DEFAULT_VALUE;

    private static final String WRITE_TIMEOUT_KEY = "writeTimeout";
    static final int WRITE_TIMEOUT_DEFAULT_VALUE = 60;
    private int writeTimeout = WRITE_TIMEOUT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(CONNECT_TIMEOUT_KEY, connectTimeout);
        settings.addInt(READ_TIMEOUT_KEY, readTimeout);
        settings.addInt(WRITE_TIMEOUT_KEY, writeTimeout);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // getInt with a default never fails on a missing key: it yields 60 for each absent
        // timeout. No range check happens here, so any stored int, including a negative one, is
        // accepted as is.
        connectTimeout = settings.getInt(CONNECT_TIMEOUT_KEY, CONNECT_TIMEOUT_DEFAULT_VALUE);
        readTimeout = settings.getInt(READ_TIMEOUT_KEY, READ_TIMEOUT_DEFAULT_VALUE);
        writeTimeout = settings.getInt(WRITE_TIMEOUT_KEY, WRITE_TIMEOUT_DEFAULT_VALUE);
    }

    /**
     * Getter and setter share the property name: the no-argument overload returns the value and
     * the int overload replaces it.
     */
    int connectTimeout() {
        return connectTimeout;
    }

    void connectTimeout(int value) {
        connectTimeout = value;
    }

    int readTimeout() {
        return readTimeout;
    }

    void readTimeout(int value) {
        readTimeout = value;
    }

    int writeTimeout() {
        return writeTimeout;
    }

    void writeTimeout(int value) {
        writeTimeout = value;
    }
}
