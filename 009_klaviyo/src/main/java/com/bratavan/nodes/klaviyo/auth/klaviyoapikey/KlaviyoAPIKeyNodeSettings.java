/*
 * Defines the node's single dialog setting, an API key shown as a password-only field. A private
 * persistor stores it encrypted under one settings key. Loading reads the password back into a
 * Credentials object, and saving writes that password out again.
 */
package com.bratavan.nodes.klaviyo.auth.klaviyoapikey;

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

@SuppressWarnings("restriction")
class KlaviyoAPIKeyNodeSettings implements DefaultNodeSettings {

    /**
     * Starts as an empty Credentials object, which is what the dialog shows before any key is
     * entered.
     */
    @Widget(title = "API Key", description = "")
    @Persistor(ApiKeyPersistor.class)
    @PasswordWidget(passwordLabel = "")
    @Migrate(loadDefaultIfAbsent=true)
    Credentials apiKey = new Credentials();

    /**
     * Saves only the password of the Credentials, encrypted under "apiKey". The username
     * is never stored, so it always loads back as "".
     */
    private final static class ApiKeyPersistor implements NodeSettingsPersistor<Credentials> {

        static String CONFIG_KEY = "apiKey";

        /**
         * Both getPassword and addPassword use this value, and they must use the same one for a
         * saved key to load back.
         */
        private static final String ENCRYPTION_KEY = "bratavan";

        @Override
        public Credentials load(NodeSettingsRO settings) throws InvalidSettingsException {
            // NodeSettingsRO.getPassword(key, encryptionKey) throws InvalidSettingsException when the
            // key is absent.
            return new Credentials("", settings.getPassword(CONFIG_KEY, ENCRYPTION_KEY));
        }

        @Override
        public void save(Credentials obj, NodeSettingsWO settings) {
            settings.addPassword(CONFIG_KEY, ENCRYPTION_KEY,  obj.getPassword());
        }

        /**
         * Lists the one settings path this persistor writes, matching the CONFIG_KEY used by load
         * and save.
         */
        public String[][] getConfigPaths() {
            return new String[][]{
                new String[]{CONFIG_KEY},
            };
        }
    }

}
