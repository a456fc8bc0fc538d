/*
 * Holds the node's single setting, an API key entered in a password field, which ApiKeyPersistor
 * writes to and reads from the node settings.
 */
package com.bratavan.nodes.deepl.v2.auth.authheader;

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

@SuppressWarnings("restriction")
class AuthHeaderNodeParameters implements NodeParameters {

	/**
	 * loadDefaultIfAbsent lets settings that lack "apiKey" load the empty default Credentials
	 * instead of reaching the persistor's load, which would throw.
	 */
	@Widget(title = "API Key", description = "")
	@Migrate(loadDefaultIfAbsent = true)
	@PasswordWidget(passwordLabel = "")
	@Persistor(ApiKeyPersistor.class)
	Credentials apiKey = new Credentials();

	/**
	 * Persists only the password, encrypted under "apiKey". The user name is dropped on save and
	 * comes back as "" on load.
	 */
	private static final class ApiKeyPersistor implements NodeParametersPersistor<Credentials> {

		static final String CONFIG_KEY = "apiKey";

		/**
		 * load and save must use the same value. Changing it would leave previously saved keys
		 * unreadable.
		 */
		private static final String ENCRYPTION_KEY = "bratavan";

		@Override
		public Credentials load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// getPassword throws InvalidSettingsException when "apiKey" is absent from the settings.
			return new Credentials("", settings.getPassword(CONFIG_KEY, ENCRYPTION_KEY));
		}

		@Override
		public void save(final Credentials obj, final NodeSettingsWO settings) {
			settings.addPassword(CONFIG_KEY, ENCRYPTION_KEY, obj.getPassword());
		}

		/**
		 * Lists the single settings path this persistor writes. It must name CONFIG_KEY to match
		 * load and save.
		 */
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}
}
