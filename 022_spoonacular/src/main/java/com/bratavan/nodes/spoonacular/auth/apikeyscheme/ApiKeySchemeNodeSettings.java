/*
 * Holds the node's single API key and writes and reads it as a password entry under "apiKey",
 * using a fixed encryption key.
 */
package com.bratavan.nodes.spoonacular.auth.apikeyscheme;

import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ApiKeySchemeNodeSettings {

    private static final String API_KEY_KEY = "apiKey";
    private static final String ENCRYPTION_KEY = "bratavan";

    private String apiKey = null;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addPassword(API_KEY_KEY, ENCRYPTION_KEY, apiKey);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // A missing entry yields null.
        apiKey = settings.getPassword(API_KEY_KEY, ENCRYPTION_KEY, null);
    }

    String apiKey() {
        return apiKey;
    }

    void apiKey(final String value) {
        apiKey = value;
    }
}
