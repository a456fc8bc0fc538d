/*
 * Defines the settings for a basic-authentication node: a username text field that must not be
 * empty and a password field. Both fall back to their defaults when older settings lack them. The
 * password goes through its own persistor, which stores only the secret part of the Credentials,
 * encrypted under one fixed key.
 */
package com.bratavan.nodes.jira.v3.auth.basicauth;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

class BasicAuthNodeParameters implements NodeParameters {
    @Widget(title = "Username", description = "")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String username = "";

    @Widget(title = "Password", description = "")
    @Migrate(loadDefaultIfAbsent = true)
    @PasswordWidget(passwordLabel = "")
    @Persistor(PasswordPersistor.class)
    Credentials password = new Credentials();

    /**
     * Only the password half of Credentials reaches the settings, so any login name set on it is
     * dropped on save.
     */
    private final static class PasswordPersistor implements NodeParametersPersistor<Credentials> {
        static final String PASSWORD = "password";
        private static final String ENCRYPTION_KEY = "bratavan";

        @Override
        public Credentials load(NodeSettingsRO nodeSettingsRO) throws InvalidSettingsException {
            // Decryption must use the same key as save, and the login part comes back as an empty
            // string.
            return new Credentials("", nodeSettingsRO.getPassword(PASSWORD, ENCRYPTION_KEY));
        }

        @Override
        public void save(Credentials credentials, NodeSettingsWO nodeSettingsWO) {
            nodeSettingsWO.addPassword(PASSWORD, ENCRYPTION_KEY, credentials.getPassword());
        }

        /**
         * Reports the single key written, matching what save and load use.
         */
        public String[][] getConfigPaths() {
            return new String[][]{{PASSWORD}};
        }
    }
}
