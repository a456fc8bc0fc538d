/*
 * Holds the API key setting as a password widget and stores it through a custom persistor. Only
 * the password is written, encrypted, under the single settings key apiKey. When that key is
 * absent, Migrate supplies the empty default, so older settings load without error. The node model
 * reads the password from the apiKey field when it builds its spec.
 */
package com.bratavan.nodes.library.scopus.auth.apikeyquery;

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

class ApiKeyQueryNodeParameters implements NodeParameters {

    /**
     * The annotations bind persistence, migration and the widget to this field; the initializer is
     * the default that Migrate falls back to.
     */
    @Widget(
            title = "API Key",
            description = """
            		The API key which authenticates the requests, as issued by the API provider.
            		<p>The key is appended to the request URL as the <tt>apiKey</tt> query
            		parameter.</p>
            		<p>Connect the configuration output port of this node to all nodes which shall use this
            		key.</p>
            		""")
    @Migrate(loadDefaultIfAbsent = true)
    @Persistor(ApiKeyPersistor.class)
    @PasswordWidget(passwordLabel = "")
    Credentials apiKey = new Credentials();

    /**
     * Persists only the password, encrypted under "apiKey". The user name is dropped on
     * save and comes back empty on load.
     */
    private static final class ApiKeyPersistor implements NodeParametersPersistor<Credentials> {

        /**
         * getConfigPaths returns it as well, so load, save and the reported path all name one
         * entry.
         */
        static final String CONFIG_KEY = "apiKey";

        /**
         * Must stay unchanged: load decrypts with the same key that save used, so a different key
         * would leave earlier passwords unreadable.
         */
        private static final String ENCRYPTION_KEY = "bratavan";

        /**
         * Always returns an empty user name, because save never writes one.
         */
        @Override
        public Credentials load(NodeSettingsRO settings) throws InvalidSettingsException {
            // getPassword throws InvalidSettingsException when the entry is missing. Older settings
            // without it are handled by Migrate instead.
            return new Credentials("",
                    settings.getPassword(CONFIG_KEY, ENCRYPTION_KEY));
        }

        @Override
        public void save(Credentials obj, NodeSettingsWO settings) {
            // addPassword encrypts the password with ENCRYPTION_KEY before it is stored under
            // CONFIG_KEY.
            settings.addPassword(CONFIG_KEY, ENCRYPTION_KEY, obj.getPassword());
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports a single path of length one, apiKey at the top level, which matches the one
            // entry save writes.
            return new String[][]{{CONFIG_KEY}};
        }

    }
}
