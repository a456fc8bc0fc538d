/*
 * Registers the web views that show a configuration port, both before execution from the spec and
 * afterwards from the port object. Both views render the same static HTML page: an inline
 * stylesheet from the class path, then a table with one escaped row per description entry of the
 * spec.
 */
package com.bratavan.nodes.klaviyo.port;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;

import org.knime.core.webui.data.InitialDataService;
import org.knime.core.webui.data.RpcDataService;
import org.knime.core.webui.node.port.PortSpecViewFactory;
import org.knime.core.webui.node.port.PortView;
import org.knime.core.webui.node.port.PortViewFactory;
import org.knime.core.webui.node.port.PortViewManager;
import org.knime.core.webui.page.Page;

public final class ConfigPortViewerFactory {

    /**
     * Must be called to make the views available. The index lists pick descriptor 0 as the spec
     * view and descriptor 1 as the port object view, which delegates to the object's spec.
     */
    public static void register() {
        PortSpecViewFactory<ConfigPortObjectSpec> portSpecViewFactory =
                ConfigPortViewerFactory::createPortSpecView;
        PortViewFactory<ConfigPortObject> portViewFactory =
                portObject -> createPortSpecView(portObject.getSpec());
        PortViewManager.registerPortViews(ConfigPortObject.class, //
                List.of(new PortViewManager.PortViewDescriptor("Config", portSpecViewFactory), //
                        new PortViewManager.PortViewDescriptor("Config", portViewFactory)), //
                List.of(0), //
                List.of(1));
    }

    /**
     * The stylesheet is read from the table.css resource on each render; an IOException while
     * reading only drops the styles.
     */
    private static String createHtmlPage(final ConfigPortObjectSpec pos) {
        var sb = new StringBuilder();

        sb.append("<html><head><style>");
        try {
            try (var in = ConfigPortViewerFactory.class.getClassLoader().getResourceAsStream("table.css");) {
                sb.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // the page is still rendered without the stylesheet
        }
        sb.append("</style></head><body>");

        sb.append("<h4>Klaviyo Nodes Configuration</h4>");

        sb.append("<table>");

        sb.append("<tr><th>Property</th><th>Value</th></tr>");

        // Both key and value go through escapeHtml, so text from the configuration cannot break
        // the table markup.
        for (var d : pos.getDescription()) {
            sb.append("<tr><td>").append(escapeHtml(d.key())).append("</td><td>")
                    .append(escapeHtml(d.value()))
                    .append("</td></tr>");
        }

        sb.append("</table>");

        sb.append("</body></html>");
        return sb.toString();
    }

    /**
     * Escapes the five HTML-significant characters; for example, a<b&"c" becomes
     * a&lt;b&amp;&quot;c&quot;. A null value renders as the text "null".
     */
    private static String escapeHtml(final String text) {
        if (text == null) {
            return "null";
        }
        var out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&' -> out.append("&amp;");
                case '<' -> out.append("&lt;");
                case '>' -> out.append("&gt;");
                case '"' -> out.append("&quot;");
                case '\'' -> out.append("&#39;");
                default -> out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Returns a view with no data services; the page alone carries the content.
     */
    private static PortView createPortSpecView(final ConfigPortObjectSpec pos) {
        return new PortView() {
            @Override
            public Page getPage() {
                // The supplier defers building the HTML until the page is requested, using the
                // spec captured here.
                return Page.create().fromString(() -> createHtmlPage(pos)).relativePath("index.html");
            }

            @Override
            public Optional<InitialDataService<?>> createInitialDataService() {
                return Optional.empty();
            }

            @Override
            public Optional<RpcDataService> createRpcDataService() {
                return Optional.empty();
            }
        };
    }

    /**
     * Holds only static members and is not meant to be instantiated.
     */
    private ConfigPortViewerFactory() {
    }

}
