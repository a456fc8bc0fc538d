/*
 * Defines the Server node's two settings: a server template chosen from a fixed list, and a URL
 * that fills the template's {url} placeholder. Each setting falls back to its default when it is
 * absent from stored settings. validate rejects a missing URL whenever the chosen template needs
 * one.
 */
package com.bratavan.nodes.runner.server;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParameters;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;

@SuppressWarnings("restriction")
class ServerNodeParameters implements NodeParameters {

    private static final class ServerChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.stream(SERVER_VALUES).toList();
        }
    }

    /**
     * This is the only template offered, and ServerNodeModel replaces its placeholder with the url
     * setting.
     */
    private static final String[] SERVER_VALUES = new String[]{"{url}"};

    private static final String SERVER_DEFAULT_VALUE = SERVER_VALUES[0];

    @Widget(title = "Server", description = """
            Select the server endpoint to use. The following endpoints are available:
            <ul>
            \t<li><tt>{url}</tt></li>
            </ul>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ServerChoicesProvider.class)
    String server = SERVER_DEFAULT_VALUE;

    private static final String URL_DEFAULT_VALUE = "https://api.runner.bratavan.com";

    @Widget(title = "Url", description = "")
    @Migrate(loadDefaultIfAbsent = true)
    String url = URL_DEFAULT_VALUE;

    @Override
    public void validate() throws InvalidSettingsException {
        // A null or empty url fails only when the template contains the placeholder; for example,
        // server "{url}" with url "" throws.
        if (server.contains("{url}") && ((url == null) || url.isEmpty())) {
            throw new InvalidSettingsException("Value for “Url” is required.");
        }

    }

}
