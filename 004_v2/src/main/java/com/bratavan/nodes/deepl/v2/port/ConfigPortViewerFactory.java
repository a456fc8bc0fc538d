/*
 * Registers an HTML view for the configuration port, used both for the spec and for the executed
 * port object, which is shown through its spec. The page is built on request: a stylesheet from
 * the class path, then a two-column table with one escaped row per Description entry of the spec.
 * Neither view offers a data service, so the page is static.
 */
package com.bratavan.nodes.deepl.v2.port;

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

    public static void register() {
        // The spec view and the object view render the same page; the object view does so by
        // taking the object's spec.
        final PortSpecViewFactory<ConfigPortObjectSpec> portSpecViewFactory = ConfigPortViewerFactory::createPortSpecView;
        final PortViewFactory<ConfigPortObject> portViewFactory = portObject -> createPortSpecView(
                portObject.getSpec());

        // The index lists pick descriptor 0 as the view for specs and descriptor 1 as the view for
        // port objects.
        PortViewManager.registerPortViews(ConfigPortObject.class,
                List.of(new PortViewManager.PortViewDescriptor("Config", portSpecViewFactory),
                        new PortViewManager.PortViewDescriptor("Config", portViewFactory)),
                List.of(0), List.of(1));
    }

    private static String createHtmlPage(final ConfigPortObjectSpec spec) {
        final var sb = new StringBuilder();
        sb.append("<html><head><style>");
        // Read again on each page build. An IOException while reading is swallowed, and the page
        // is built anyway with whatever style text was appended.
        try (final var in = ConfigPortViewerFactory.class.getClassLoader().getResourceAsStream("table.css")) {
            sb.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (final IOException e) {
            // Ignore
        }
        sb.append("</style></head><body>");
        sb.append("<h4>DeepL Nodes Configuration</h4>");
        sb.append("<table>");
        sb.append("<tr><th>Property</th><th>Value</th></tr>");
        // Keys and values are escaped because the URL and the interceptor descriptions can contain
        // markup characters.
        for (final var d : spec.getDescription()) {
            sb.append("<tr><td>").append(escapeHtml(d.key())).append("</td><td>").append(escapeHtml(d.value()))
                    .append("</td></tr>");
        }
        sb.append("</table></body></html>");
        return sb.toString();
    }

    /**
     * Null becomes the text "null". Five characters are replaced: "a<b & 'c'" becomes "a&lt;b
     * &amp; &#39;c&#39;".
     */
    private static String escapeHtml(final String text) {
        if (text == null) {
            return "null";
        }
        // The input length is only a starting capacity; each replacement makes the output longer
        // than the input.
        final var sb = new StringBuilder(text.length());
        for (final char c : text.toCharArray()) {
            switch (c) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                case '\'' -> sb.append("&#39;");
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }

    private static PortView createPortSpecView(final ConfigPortObjectSpec spec) {
        return new PortView() {
            @Override
            public Page getPage() {
                // The supplier builds the HTML when the page content is requested, from the spec
                // captured when the view was created.
                return Page.create().fromString(() -> createHtmlPage(spec)).relativePath("index.html");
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

    private ConfigPortViewerFactory() {
    }
}
