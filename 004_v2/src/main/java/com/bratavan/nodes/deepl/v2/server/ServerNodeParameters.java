/*
 * Holds the Server node's single setting, the endpoint string. It offers the dialog a fixed list
 * of two endpoint URLs to pick from and defaults to the first.
 */
package com.bratavan.nodes.deepl.v2.server;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParameters;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;

class ServerNodeParameters implements NodeParameters {

    /**
     * Streams SERVER_VALUES on each dialog request and returns the URLs in array order.
     */
    private static final class ServerChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.stream(SERVER_VALUES).toList();
        }
    }
    private static final String[] SERVER_VALUES = { "https://api.deepl.com", "https://api-free.deepl.com" };

    /**
     * Must stay below SERVER_VALUES, because a static initializer that reads a field declared
     * later is an illegal forward reference and does not compile.
     */
    private static final String SERVER_DEFAULT_VALUE = SERVER_VALUES[0];
    /**
     * When stored settings lack this entry, the default endpoint is loaded instead.
     */
    @Widget(
        title = "Server",
        description = """
        Select the server endpoint to use. The following endpoints are available:
        <ul>
        \t<li><tt>https://api.deepl.com</tt> : DeepL API Pro</li>
        \t<li><tt>https://api-free.deepl.com</tt> : DeepL API Free</li>
        </ul>
        """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ServerChoicesProvider.class)
    String server = SERVER_DEFAULT_VALUE;

    @Override
    public void validate() throws InvalidSettingsException {

    }

}
