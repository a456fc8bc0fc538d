/*
 * Holds the API key and stores it as an encrypted password entry under "apiKey" in node settings.
 * The dialog and the model each own a separate instance.
 */
package com.bratavan.nodes.newsapi.v2.auth.authheader;

import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AuthHeaderNodeSettings {

    private static final String API_KEY_KEY = "apiKey";

    /**
     * The same value is used to save and to load, so changing it would make keys saved earlier
     * unreadable.
     */
    private static final String ENCRYPTION_KEY = "bratavan";

    private String apiKey = null;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addPassword(API_KEY_KEY, ENCRYPTION_KEY, apiKey);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // A missing entry gives null, the same as a new instance.
        apiKey = settings.getPassword(API_KEY_KEY, ENCRYPTION_KEY, null);
    }

    String apiKey() {
        return apiKey;
    }

    void apiKey(final String value) {
        apiKey = value;
    }
}
