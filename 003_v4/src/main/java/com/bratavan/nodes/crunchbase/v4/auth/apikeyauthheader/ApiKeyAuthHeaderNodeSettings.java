package com.bratavan.nodes.crunchbase.v4.auth.apikeyauthheader;

import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 *
 * Handles the model/node settings and is used in the
 * {@link ApiKeyAuthHeaderNodeModel} and the {@link ApiKeyAuthHeaderNodeDialog}
 * for loading/saving the settings from/to the model/dialog.
 *
 */
class ApiKeyAuthHeaderNodeSettings {

    /**
     * Key name in stored settings. Renaming it makes existing saved settings load a null key.
     */
    private static final String API_KEY_KEY = "apiKey";

    private static final String ENCRYPTION_KEY = "bratavan";

    /**
     * Stays null until the dialog sets a value or settings are loaded.
     */
    private String apiKey = null;
    /**
     * Saves the current settings to the passed object.
     *
     * @param settings
     *            to save to
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addPassword(API_KEY_KEY, ENCRYPTION_KEY, apiKey);
    }

    /**
     * Load values from settings and set them.
     *
     * @param settings
     *            to load from
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // A missing entry gives null instead of an exception.
        apiKey = settings.getPassword(API_KEY_KEY, ENCRYPTION_KEY, null);
    }

    String apiKey() {
        return apiKey;
    }

    void apiKey(String value) {
        apiKey = value;
    }
}
