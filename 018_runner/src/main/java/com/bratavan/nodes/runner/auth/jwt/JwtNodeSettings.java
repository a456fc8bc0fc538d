/*
 * Holds the settings of a bearer-token authentication node: one credentials field shown as a
 * password input, whose value a custom persistor writes as a single encrypted password entry and
 * reads back into a fresh Credentials object.
 */
package com.bratavan.nodes.runner.auth.jwt;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsPersistor;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Persistor;
import org.knime.core.webui.node.dialog.defaultdialog.setting.credentials.Credentials;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.credentials.PasswordWidget;

class JwtNodeSettings implements DefaultNodeSettings { 
    
    /**
     * With loadDefaultIfAbsent, settings saved before this field existed still load, giving the
     * empty Credentials below.
     */
    @Widget(title = "Bearer Token", description = "")
    @Migrate(loadDefaultIfAbsent = true)
    @PasswordWidget(passwordLabel = "")
    @Persistor(BearerPersistor.class)
    Credentials bearer = new Credentials();

    /**
     * Stores the credential as one encrypted string under "bearer". The user name is dropped on save
     * and comes back empty on load.
     */
    private static final class BearerPersistor implements NodeSettingsPersistor<Credentials> {

        static String CONFIG_KEY = "bearer";
        /**
         * Passed to both addPassword and getPassword; the two must use the same value for a saved
         * token to load back.
         */
        private static final String ENCRYPTION_KEY = "bratavan";
        
        @Override
        public Credentials load(NodeSettingsRO settings) throws InvalidSettingsException {
            return new Credentials("", settings.getPassword(CONFIG_KEY, ENCRYPTION_KEY));
        }

        @Override
        public void save(Credentials obj, NodeSettingsWO settings) {
            settings.addPassword(CONFIG_KEY, ENCRYPTION_KEY, obj.getPassword());
            
        }

        /**
         * Names the single config key this persistor owns, which must match the key used in load
         * and save.
         */
        public String[][] getConfigPaths() {
          return new String[][] { { CONFIG_KEY } };
        }
        
    }
    
}
