/*
 * Holds the Access Token node's single setting, the API key. It is shown as a password field and
 * saved encrypted under the key "apiKey". A custom persistor stores only the password part of the
 * Credentials, and getConfigPaths reports that one path to the framework.
 */
package com.bratavan.nodes.runner.auth.accesstoken;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParameters;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.widget.credentials.Credentials;
import org.knime.node.parameters.widget.credentials.PasswordWidget;

class AccessTokenNodeParameters implements NodeParameters {

  private static final String CONFIG_KEY_API_KEY = "apiKey";

  @Widget(title = "API Key", description = "")
  @Migrate(loadDefaultIfAbsent = true)
  @PasswordWidget(passwordLabel = "")
  @Persistor(ApiKeyPersistor.class)
  Credentials apiKey = new Credentials();

  private static final class ApiKeyPersistor implements NodeParametersPersistor<Credentials> {

    static final String CONFIG_KEY = CONFIG_KEY_API_KEY;
    private static final String ENCRYPTION_KEY = "bratavan";

    @Override
    public Credentials load(final NodeSettingsRO settings) throws InvalidSettingsException {
      // The user name is always empty, because only the password is saved. Reading it back
      // requires the same encryption key that save used.
      return new Credentials("", settings.getPassword(CONFIG_KEY, ENCRYPTION_KEY));
    }

    @Override
    public void save(final Credentials obj, final NodeSettingsWO settings) {
      settings.addPassword(CONFIG_KEY, ENCRYPTION_KEY, obj.getPassword());
    }

    public String[][] getConfigPaths() {
      return new String[][]{{CONFIG_KEY}};
    }
  }

}
