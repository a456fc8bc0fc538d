/*
 * Holds the single API-key setting, shown as a password field in the node dialog, and controls how
 * it is written to and read from the node settings through a custom persistor.
 */
package com.bratavan.nodes.library.wosjournal.auth.key;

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

/**
 * Node parameters
 *
 */
@SuppressWarnings("restriction")
class KeyNodeParameters implements NodeParameters {

	/**
	 * With loadDefaultIfAbsent, settings saved without this entry load as empty Credentials
	 * instead of failing.
	 */
	@Widget(title = "API Key", description = """
				The API key which authenticates the requests, as issued by the API provider.
				<p>The key is sent in the <tt>X-ApiKey</tt> HTTP header.</p>
				<p>Connect the configuration output port of this node to all nodes which shall use this
				key.</p>
				""")
	@Migrate(loadDefaultIfAbsent = true)
	@PasswordWidget(passwordLabel = "")
	@Persistor(ApiKeyPersistor.class)
	Credentials apiKey = new Credentials();

	/**
	 * Stores only the password, encrypted under the apiKey entry. load and save must use the same
	 * config key and encryption key, or keys saved earlier cannot be read back.
	 */
	private static final class ApiKeyPersistor implements NodeParametersPersistor<Credentials> {

			static final String CONFIG_KEY = "apiKey";

			private static final String ENCRYPTION_KEY = "bratavan";

			@Override
			public Credentials load(NodeSettingsRO settings) throws InvalidSettingsException {
					// Only the password is persisted, encrypted under "apiKey", so the user
					// name always loads as empty.
					return new Credentials("", settings.getPassword(CONFIG_KEY, ENCRYPTION_KEY));
			}

			@Override
			public void save(Credentials obj, NodeSettingsWO settings) {
					settings.addPassword(CONFIG_KEY, ENCRYPTION_KEY, obj.getPassword());
			}

			/**
			 * Reports the one settings path this persistor writes, which must stay equal to
			 * CONFIG_KEY.
			 */
			public String[][] getConfigPaths() {
					return new String[][] {{CONFIG_KEY}};
			}

	}

}
