/*
 * Holds the bearer token as a password widget with a custom persistor. The persistor writes just
 * the password, encrypted, under the settings key bearer. When that key is absent, Migrate loads
 * the empty default instead of calling load. The node model reads the token from the bearer field.
 */
package com.bratavan.nodes.library.scopus.auth.bearerauth;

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

class BearerAuthNodeParameters implements NodeParameters {

	/**
	 * The field initializer is the default that Migrate uses when no stored entry is found.
	 */
	@Widget(title = "Bearer Token", //
			description = """
					The token which authenticates the requests, as issued by the API provider. It is sent in
					the <tt>Authorization</tt> header of every request, prefixed with <tt>Bearer</tt>.
					<p>Connect the configuration output port of this node to all nodes which shall use this
					token.</p>
					""")
	@Migrate(loadDefaultIfAbsent = true)
	@Persistor(BearerPersistor.class)
	@PasswordWidget(passwordLabel = "")
	Credentials bearer = new Credentials();

	/**
	 * Persists only the password, encrypted under "bearer". The user name is dropped on
	 * save and comes back empty on load.
	 */
	private static final class BearerPersistor implements NodeParametersPersistor<Credentials> {

		/**
		 * Shared by load, save and getConfigPaths, so all three refer to the same entry.
		 */
		static final String CONFIG_KEY = "bearer";

		/**
		 * Must stay unchanged: load decrypts with the key that save used, so a different key would
		 * leave earlier tokens unreadable.
		 */
		private static final String ENCRYPTION_KEY = "bratavan";

		@Override
		public Credentials load(NodeSettingsRO settings) throws InvalidSettingsException {
			// getPassword throws InvalidSettingsException when the entry is missing. Older settings
			// are handled by Migrate instead.
			return new Credentials("", //
					settings.getPassword(CONFIG_KEY, ENCRYPTION_KEY));
		}

		@Override
		public void save(Credentials obj, NodeSettingsWO settings) {
			// addPassword encrypts the token with ENCRYPTION_KEY before it is stored under
			// CONFIG_KEY.
			settings.addPassword(CONFIG_KEY, ENCRYPTION_KEY, obj.getPassword());
		}

		@Override
		public String[][] getConfigPaths() {
			// Declares the single top-level path bearer, which matches the one entry save writes.
			return new String[][] { { CONFIG_KEY } };
		}

	}
}
