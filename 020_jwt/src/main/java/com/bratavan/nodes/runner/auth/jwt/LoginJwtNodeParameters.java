/*
 * Defines the settings a login node shows in its dialog and stores: an email text field and a
 * password field. The password goes through a custom persistor that stores only the password
 * string in an encrypted settings entry and reads it back with an empty login name. validate
 * checks that both values are present.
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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for LoginJwt
 */
class LoginJwtNodeParameters implements NodeParameters {
    /**
     * Maps the Credentials field to a single "password" settings entry instead of the default
     * layout.
     */
    private static final class PasswordPersistor implements NodeParametersPersistor<Credentials> {
        private static final String CONFIG_KEY = "password";
        private static final String ENCRYPTION_KEY = "bratavan";

        @Override
        public Credentials load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // The login part is never stored, so it always comes back as an empty string.
            return new Credentials("", settings.getPassword(CONFIG_KEY, ENCRYPTION_KEY));
        }

        @Override
        public void save(final Credentials obj, final NodeSettingsWO settings) {
            settings.addPassword(CONFIG_KEY, ENCRYPTION_KEY, obj.getPassword());
        }

        /**
         * Lists the one settings key this persistor reads and writes, the same CONFIG_KEY that
         * load and save use.
         */
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * loadDefaultIfAbsent lets settings that lack this key load with the empty default instead of
     * failing.
     */
    @Widget(title = "Email", description = "")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String email = "";

    @Widget(title = "Password", description = "")
    @Migrate(loadDefaultIfAbsent = true)
    @PasswordWidget
    @Persistor(PasswordPersistor.class)
    Credentials password = new Credentials();

    /**
     * Checks run in order, so when both values are empty only the email error is reported.
     */
    public void validate() throws InvalidSettingsException {
        if (this.email == null || this.email.isEmpty()) {
            throw new InvalidSettingsException("Value for “Email” is required.");
        }
        if (this.password == null || this.password.getPassword().isEmpty()) {
            throw new InvalidSettingsException("Value for “Password” is required.");
        }
    }
}
