/*
 * Dialog settings for the API key node. They hold one Credentials field, shown as a password-only
 * widget. A custom persistor saves and loads that field as a single encrypted password entry
 * instead of the default layout.
 */
package com.bratavan.nodes.openlegaldata.de.auth.apikey;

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

class ApiKeyNodeParameters implements NodeParameters {

    /**
     * With loadDefaultIfAbsent, settings that lack this entry load the default empty Credentials
     * instead of failing.
     */
    @Widget(title = "API Key", description = "")
    @Migrate(loadDefaultIfAbsent = true)
    @PasswordWidget(passwordLabel = "")
    @Persistor(ApiKeyPersistor.class)
    Credentials apiKey = new Credentials();

    /**
     * Stores only the password, encrypted under "apiKey". The user name part is dropped on
     * save and comes back empty on load.
     */
    private static final class ApiKeyPersistor implements NodeParametersPersistor<Credentials> {

        static final String CONFIG_KEY = "apiKey";
        /**
         * Load and save must use the same key. If this value changes, passwords saved earlier can
         * no longer be read back.
         */
        private static final String ENCRYPTION_KEY = "bratavan";

        @Override
        public Credentials load(final NodeSettingsRO settings) throws InvalidSettingsException
        {
            // The user name is always empty here, because save never writes one.
            return new Credentials("", settings.getPassword(CONFIG_KEY, ENCRYPTION_KEY));
        }

        @Override
        public void save(final Credentials obj, final NodeSettingsWO settings)
        {
            settings.addPassword(CONFIG_KEY, ENCRYPTION_KEY, obj.getPassword());
        }

        /**
         * Reports the single settings path this persistor writes, so the framework can relate the
         * "apiKey" entry to this field.
         */
        public String[][] getConfigPaths() {
            return new String[][] {new String[] {CONFIG_KEY}};
        }
    }

}
