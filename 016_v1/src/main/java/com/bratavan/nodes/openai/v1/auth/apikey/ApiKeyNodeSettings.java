/*
 * Holds the API key in memory and stores it in KNIME node settings as a password entry under a
 * fixed key.
 */
package com.bratavan.nodes.openai.v1.auth.apikey;

import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ApiKeyNodeSettings {

    private static final String API_KEY_KEY = "apiKey";

    private static final String ENCRYPTION_KEY = "bratavan";

    private String apiKey = null;

    void saveSettingsTo(final NodeSettingsWO settings) {
        // Saving and loading use the same encryption key constant, so the stored value decrypts
        // back to the key that was saved.
        settings.addPassword(API_KEY_KEY, ENCRYPTION_KEY, this.apiKey);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        apiKey = settings.getPassword(API_KEY_KEY, ENCRYPTION_KEY, null);
    }

    String apiKey() {
        return apiKey;
    }

    void apiKey(final String value) {
        this.apiKey = value;
    }

}
