/*
 * Holds the single API key setting as a credentials value and reads and writes it through a custom
 * persistor.
 */
package com.bratavan.nodes.stirlingpdf.v1.auth.apikey;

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
class ApiKeyNodeParameters implements NodeParameters {

		/**
		 * Only the password half of these credentials is used by the node model.
		 */
		@Widget(title = "API Key", description = "")
		@Migrate(loadDefaultIfAbsent = true)
		@PasswordWidget(passwordLabel = "")
		@Persistor(ApiKeyPersistor.class)
		Credentials apiKey = new Credentials();

		/**
		 * Stores only the password, encrypted, under "apiKey". The username is discarded on
		 * save and comes back as "" on load.
		 */
		private static final class ApiKeyPersistor implements NodeParametersPersistor<Credentials> {

			static final String CONFIG_KEY = "apiKey";
			/**
			 * Passed to both addPassword and getPassword, so load and save must use the same value
			 * or a stored key can no longer be read back.
			 */
			static final String ENCRYPTION_KEY = "bratavan";

			@Override
			public Credentials load(NodeSettingsRO settings) throws InvalidSettingsException {
				return new Credentials("", settings.getPassword(CONFIG_KEY, ENCRYPTION_KEY));
			}

			@Override
			public void save(Credentials obj, NodeSettingsWO settings) {
				settings.addPassword(CONFIG_KEY, ENCRYPTION_KEY, obj.getPassword());
			}

			/**
			 * Reports the one settings key this persistor writes, the same key that load and save
			 * use.
			 */
			public String[][] getConfigPaths() {
				return new String[][] { { CONFIG_KEY } };
			}
		}
	}
