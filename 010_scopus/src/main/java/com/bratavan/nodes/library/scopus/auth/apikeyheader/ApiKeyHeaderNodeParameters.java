/*
 * Holds the node's one setting, the API key, which is edited in a password field and written to
 * and read from the node settings by ApiKeyPersistor.
 */
package com.bratavan.nodes.library.scopus.auth.apikeyheader;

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

class ApiKeyHeaderNodeParameters implements NodeParameters {

  @Widget( //
      title = "API Key", //
      description = """
          The API key which authenticates the requests, as issued by the API provider.
          <p>The key is sent in the <tt>X-ELS-APIKey</tt> HTTP header.</p>
          <p>Connect the configuration output port of this node to all nodes which shall use this
          key.</p>
          """)
  @PasswordWidget(passwordLabel = "")
  @Persistor(ApiKeyPersistor.class)
  @Migrate(loadDefaultIfAbsent = true)
  Credentials apiKey = new Credentials();

  /**
   * Stores only the password part, encrypted under "apiKey". The user name is not
   * persisted and is always "" after loading. getConfigPaths must list the same key so the
   * framework can map the settings to this field.
   */
  private static final class ApiKeyPersistor implements NodeParametersPersistor<Credentials> {

    /**
     * Shared by load, save and getConfigPaths so that all three address the same entry.
     */
    static final String CONFIG_KEY = "apiKey";

    /**
     * Must be identical for save and load, because addPassword and getPassword use it to encrypt
     * and decrypt; changing it makes stored keys unreadable.
     */
    private static final String ENCRYPTION_KEY = "bratavan";

    @Override
    public Credentials load(final NodeSettingsRO settings) throws InvalidSettingsException {
      final var apiKey = settings.getPassword(CONFIG_KEY, ENCRYPTION_KEY);
      return new Credentials("", apiKey);
    }

    @Override
    public void save(final Credentials obj, final NodeSettingsWO settings) {
      settings.addPassword(CONFIG_KEY, ENCRYPTION_KEY, obj.getPassword());
    }

    @Override
    public String[][] getConfigPaths() {
      // A single one-element path, because the setting is one flat entry rather than a nested one.
      return new String[][] { { CONFIG_KEY } };
    }
  }
}
