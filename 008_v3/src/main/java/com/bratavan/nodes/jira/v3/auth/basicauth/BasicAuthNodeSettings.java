package com.bratavan.nodes.jira.v3.auth.basicauth;

import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Basic auth node settings.
 *
 */
class BasicAuthNodeSettings {

    private static final String USERNAME_KEY = "username";

    /**
     * Stays null until the settings are loaded or set.
     */
    private String username = null;

    private static final String PASSWORD_KEY = "password";

    private static final String ENCRYPTION_KEY = "bratavan";

    private String password = null;

    BasicAuthNodeSettings() {
        // nothing to do
    }

    void saveSettingsTo(final NodeSettingsWO settings) {
        // Values are written as held, the password encrypted. The non-empty check happens in the
        // dialog, not here.
        settings.addString(USERNAME_KEY, username);
        settings.addPassword(PASSWORD_KEY, ENCRYPTION_KEY, password);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Absent keys yield null instead of an exception, so older or empty settings still load.
        username = settings.getString(USERNAME_KEY, null);
        password = settings.getPassword(PASSWORD_KEY, ENCRYPTION_KEY, null);
    }

    String username() {
        return username;
    }

    void username(final String value) {
        username = value;
    }

    String password() {
        return password;
    }

    void password(final String value) {
        password = value;
    }

}
