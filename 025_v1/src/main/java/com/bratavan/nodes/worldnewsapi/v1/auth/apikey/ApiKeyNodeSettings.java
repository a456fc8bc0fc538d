/*
 * Holds the API key and moves it to and from node settings as a password entry under "apiKey",
 * rather than as a plain string. A missing entry loads as null.
 */
package com.bratavan.nodes.worldnewsapi.v1.auth.apikey;

import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ApiKeyNodeSettings {

	private static final String API_KEY_KEY = "apiKey";
	private static final String ENCRYPTION_KEY = "bratavan";

	private String apiKey = null;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addPassword(API_KEY_KEY, ENCRYPTION_KEY, apiKey);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		apiKey = settings.getPassword(API_KEY_KEY, ENCRYPTION_KEY, null);
	}

	String apiKey() {
		return apiKey;
	}

	void apiKey(final String value) {
		apiKey = value;
	}

}
