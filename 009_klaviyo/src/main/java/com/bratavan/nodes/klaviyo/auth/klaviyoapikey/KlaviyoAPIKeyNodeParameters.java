/*
 * Holds the API key setting as a password field and persists it through a custom persistor that
 * stores only the password, encrypted, under one settings key.
 */
package com.bratavan.nodes.klaviyo.auth.klaviyoapikey;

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

class KlaviyoAPIKeyNodeParameters implements NodeParameters {

    @Widget(title = "API Key", description = "")
    @Migrate(loadDefaultIfAbsent = true)
    @PasswordWidget(passwordLabel = "")
    @Persistor(ApiKeyPersistor.class)
    Credentials apiKey = new Credentials();

    private static final class ApiKeyPersistor implements NodeParametersPersistor<Credentials> {

        static final String CONFIG_KEY = "apiKey";

        /**
         * load and save must use the same CONFIG_KEY and ENCRYPTION_KEY, because a value saved
         * with one pair can only be read back with that pair; changing either breaks loading of
         * existing settings.
         */
        private static final String ENCRYPTION_KEY = "bratavan";

    	@Override
        public Credentials load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Loading always yields an empty user name. getPassword throws InvalidSettingsException
            // when the key is absent.
            return new Credentials("", settings.getPassword(CONFIG_KEY, ENCRYPTION_KEY));
        }

        @Override
        public void save(Credentials obj, NodeSettingsWO settings) {
            // The user name is not written, which matches load restoring it as an empty string.
            settings.addPassword(CONFIG_KEY, ENCRYPTION_KEY, obj.getPassword());
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single settings path this persistor writes, apiKey.
            return new String[][]{{CONFIG_KEY}};
        }
    }

}
