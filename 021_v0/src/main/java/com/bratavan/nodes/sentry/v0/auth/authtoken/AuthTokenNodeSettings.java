/*
 * Holds the bearer token and moves it to and from KNIME node settings, where it is stored as a
 * password entry.
 */
package com.bratavan.nodes.sentry.v0.auth.authtoken;

import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AuthTokenNodeSettings {

  private static final String BEARER_KEY = "bearer";
  private static final String ENCRYPTION_KEY = "bratavan";
  private String bearer = null;

  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addPassword(BEARER_KEY, ENCRYPTION_KEY, this.bearer);
  }

  void loadSettingsFrom(final NodeSettingsRO settings) {
    // When no entry is stored, the token becomes null, the default passed here.
    this.bearer = settings.getPassword(BEARER_KEY, ENCRYPTION_KEY, null);
  }

  String bearer() {
    return this.bearer;
  }

  void bearer(final String value) {
    this.bearer = value;
  }

}
