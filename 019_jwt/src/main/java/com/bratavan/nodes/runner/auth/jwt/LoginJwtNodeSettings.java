/*
 * Defines a login node's dialog settings: an email text field and a password field, plus a check
 * that both hold a value. The password goes through a custom persistor that writes and reads it
 * with the settings' password methods instead of a plain field, under one config key and one
 * encryption key. Save and load must use the same two keys, or a stored password cannot be read
 * back.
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
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.credentials.PasswordWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

class LoginJwtNodeSettings implements DefaultNodeSettings {

    /**
     * If older saved settings lack this key, the field loads as the default empty string.
     */
    @Widget(title = "Email", description = "")
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String email = "";

    @Widget(title = "Password", description = "")
    @PasswordWidget
    @Migrate(loadDefaultIfAbsent = true)
    @Persistor(PasswordPersistor.class)
    Credentials password = new Credentials();

    /**
     * The email is checked first, so when both fields are empty only the email error is thrown.
     */
    void validateSettings() throws InvalidSettingsException {
        if (email == null || email.isEmpty()) {
            throw new InvalidSettingsException("Value for “Email” is required.");
        } else if (password == null || password.getPassword().isEmpty()) {
            throw new InvalidSettingsException("Value for “Password” is required.");
        }
    }

    private static final class PasswordPersistor implements NodeSettingsPersistor<Credentials> {

        static String CONFIG_KEY = "password";
        private static final String ENCRYPTION_KEY = "bratavan";

        @Override
        public Credentials load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Only the password is restored; the username part of the credentials is always
            // rebuilt as empty.
            return new Credentials("", settings.getPassword(CONFIG_KEY, ENCRYPTION_KEY));
        }

        @Override
        public void save(final Credentials obj, final NodeSettingsWO settings) {
            settings.addPassword(CONFIG_KEY, ENCRYPTION_KEY, obj.getPassword());
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key that save writes, so the framework knows where this setting
            // lives.
            return new String[][] {{CONFIG_KEY}};
        }

    }

}
