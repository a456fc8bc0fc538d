/*
 * Holds the JWT node's single setting, the bearer token, as a password field persisted in
 * encrypted form under "bearer". The nested persistor writes and reads only the password half of
 * the Credentials and exposes that one config path.
 */
package com.bratavan.nodes.runner.auth.jwt;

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

class JwtNodeParameters implements NodeParameters {

  private static final String CONFIG_KEY_JWT_BEARER = "bearer";

  @Widget(title = "Bearer Token", description = "")
  @Migrate(loadDefaultIfAbsent = true)
  @PasswordWidget(passwordLabel = "")
  @Persistor(BearerPersistor.class)
  Credentials bearer = new Credentials();

  private static final class BearerPersistor implements NodeParametersPersistor<Credentials> {

    static final String CONFIG_KEY = CONFIG_KEY_JWT_BEARER;
    private static final String ENCRYPTION_KEY = "bratavan";

    @Override
    public Credentials load(final NodeSettingsRO settings) throws InvalidSettingsException {
      // The user name is left empty. load must use the same encryption key as save, or the stored
      // token cannot be decrypted.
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
