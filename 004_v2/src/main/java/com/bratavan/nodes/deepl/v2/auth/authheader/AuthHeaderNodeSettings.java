/*
 * Holds the API key and stores it in KNIME node settings as a password entry under "apiKey",
 * encrypted with a fixed key string. Loading gives null when no entry exists.
 */
package com.bratavan.nodes.deepl.v2.auth.authheader;

import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AuthHeaderNodeSettings {
	
	private static final String API_KEY_KEY = "apiKey";
	private static final String ENCRYPTION_KEY = "bratavan";
	private String apiKey = null;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addPassword(API_KEY_KEY, ENCRYPTION_KEY, apiKey);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		apiKey = settings.getPassword(API_KEY_KEY, ENCRYPTION_KEY, null);
	}
	
	String apiKey() {
		return apiKey;
	}
	
	void apiKey(String value) {
		apiKey = value;
	}
}
