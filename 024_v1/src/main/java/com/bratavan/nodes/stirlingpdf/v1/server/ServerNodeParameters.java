/*
 * Holds the Server node's two settings: a server template chosen from a fixed list, and a Server
 * URL that fills the template's placeholder. validate requires the URL to be non-empty whenever
 * the template contains that placeholder.
 */
package com.bratavan.nodes.stirlingpdf.v1.server;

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

    /**
     * Feeds the Server dropdown. The list is rebuilt from SERVER_VALUES on each call, and the
     * context is ignored.
     */
    private static final class ServerChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.stream(SERVER_VALUES).toList();
        }
    }

    /**
     * There is a single template at present, so the default below is also the only choice.
     */
    private static final String[] SERVER_VALUES = new String[]{"{serverURL}"};
    private static final String SERVER_DEFAULT_VALUE  = SERVER_VALUES[0];
    @Widget(
            title = "Server",
            description = """
            Select the server endpoint to use. The following endpoints are available:
            <ul>
            	<li><tt>{serverURL}</tt></li>
            </ul>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ServerChoicesProvider.class)
    String server = SERVER_DEFAULT_VALUE;

    private static final String SERVER_URL_DEFAULT_VALUE = "https://api.stirling.com";
    @Widget(
            title = "Server URL",
            description = """
                """)
    @Migrate(loadDefaultIfAbsent = true)
    String serverURL = SERVER_URL_DEFAULT_VALUE;

    @Override
    public void validate() throws InvalidSettingsException {

        // Only templates containing the placeholder need a Server URL. A template without it would
        // pass validation even with an empty URL.
        if(server.contains("{serverURL}")) {
            if(serverURL == null || serverURL.isEmpty()) {

                throw new InvalidSettingsException("Value for \u201cServer URL\u201d is required.");
            }
        }

    }
}
