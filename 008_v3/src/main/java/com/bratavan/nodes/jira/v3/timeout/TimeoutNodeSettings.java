/*
 * Keeps three int timeouts, each defaulting to 10, and writes or reads them under fixed keys. The
 * class does no range check of its own, and the dialog's spinners keep values between 0 and
 * Integer.MAX_VALUE.
 */
package com.bratavan.nodes.jira.v3.timeout;

import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class TimeoutNodeSettings {
	private static final String CONNECT_TIMEOUT_KEY = "connectTimeout";
	final static int CONNECT_TIMEOUT_DEFAULT_VALUE = 10;
	private int connectTimeout = CONNECT_TIMEOUT_DEFAULT_VALUE;

	private static final String READ_TIMEOUT_KEY = "readTimeout";
	final static int READ_TIMEOUT_DEFAULT_VALUE = 10;
	private int readTimeout = READ_TIMEOUT_DEFAULT_VALUE;

	private static final String WRITE_TIMEOUT_KEY = "writeTimeout";
	final static int WRITE_TIMEOUT_DEFAULT_VALUE = 10;
	private int writeTimeout = WRITE_TIMEOUT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addInt(CONNECT_TIMEOUT_KEY, connectTimeout);
		settings.addInt(READ_TIMEOUT_KEY, readTimeout);
		settings.addInt(WRITE_TIMEOUT_KEY, writeTimeout);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		// A missing key falls back to its default, so settings saved without writeTimeout load it
		// as 10 while the other two keep their stored values.
		connectTimeout = settings.getInt(CONNECT_TIMEOUT_KEY, CONNECT_TIMEOUT_DEFAULT_VALUE);
		readTimeout = settings.getInt(READ_TIMEOUT_KEY, READ_TIMEOUT_DEFAULT_VALUE);
		writeTimeout = settings.getInt(WRITE_TIMEOUT_KEY, WRITE_TIMEOUT_DEFAULT_VALUE);
	}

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
