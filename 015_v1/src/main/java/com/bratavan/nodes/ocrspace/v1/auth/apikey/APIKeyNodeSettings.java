/*
 * Holds the API key and moves it to and from KNIME node settings. The key is stored with the
 * password methods of the settings API, under "apiKey" and with a fixed encryption key.
 */
package com.bratavan.nodes.ocrspace.v1.auth.apikey;

import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class APIKeyNodeSettings {

  private static final String API_KEY_KEY = "apiKey";

  private static final String ENCRYPTION_KEY = "bratavan";

  private String apiKey = null;

  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addPassword(API_KEY_KEY, ENCRYPTION_KEY, apiKey);
  }

  void loadSettingsFrom(final NodeSettingsRO settings) {
    // When the entry is absent the key falls back to null.
    apiKey = settings.getPassword(API_KEY_KEY, ENCRYPTION_KEY, null);
  }

  String apiKey() {
    return apiKey;
  }

  void apiKey(final String apiKey) {
    this.apiKey = apiKey;
  }
}
