/*
 * Registers an HTML view for configuration ports and builds the page from the spec's description
 * rows. The spec view and the port-object view render the same content; the object view gets there
 * by unwrapping the object's spec. The page inlines table.css from the classpath and escapes every
 * key and value before placing it in a two-column table.
 */
package com.bratavan.nodes.runner.port;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;

import lombok.SneakyThrows;

import org.knime.core.webui.data.InitialDataService;
import org.knime.core.webui.data.RpcDataService;
import org.knime.core.webui.node.port.PortSpecViewFactory;
import org.knime.core.webui.node.port.PortView;
import org.knime.core.webui.node.port.PortViewFactory;
import org.knime.core.webui.node.port.PortViewManager;
import org.knime.core.webui.page.Page;

public final class ConfigPortViewerFactory {

    public static void register() {
        final PortSpecViewFactory<ConfigPortObjectSpec> portSpecViewFactory = ConfigPortViewerFactory::createPortSpecView;
        final PortViewFactory<ConfigPortObject> portViewFactory = portObject -> createPortSpecView(portObject.getSpec());
        // Descriptor 0 is the spec view and descriptor 1 is the port-object view; the last two
        // lists pick those indices for each kind of view.
        PortViewManager.registerPortViews(
                ConfigPortObject.class,
                List.of(
                        new PortViewManager.PortViewDescriptor("Config", portSpecViewFactory),
                        new PortViewManager.PortViewDescriptor("Config", portViewFactory)
                ),
                List.of(0),
                List.of(1)
        );
    }

    @SneakyThrows
    private static String createHtmlPage(final ConfigPortObjectSpec pos) {
        final var sb = new StringBuilder();
        sb.append("<html><head><style>");
        // An IOException while reading the stylesheet is swallowed, so the page still renders,
        // just without styling.
        try (final var in = ConfigPortViewerFactory.class.getClassLoader().getResourceAsStream("table.css")) {
            sb.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // ignore
        }
        sb.append("</style></head><body>");
        sb.append("<h4>BrataVan Runner for KNIME Configuration</h4>");
        sb.append("<table>");
        sb.append("<tr><th>Property</th><th>Value</th></tr>");
        for (final var d : pos.getDescription()) {
            sb.append("<tr><td>").append(escapeHtml(d.key())).append("</td><td>").append(escapeHtml(d.value()))
                    .append("</td></tr>");
        }
        sb.append("</table></body></html>");
        return sb.toString();
    }

    // keeps configured values from being interpreted as markup in the view
    private static String escapeHtml(final String text) {
        if (text == null) {
            // A null value becomes the text "null" rather than an empty cell.
            return String.valueOf(text);
        }
        // The ampersand is replaced first so the entities added by later replacements are not
        // escaped again; for example "a<b" becomes "a&lt;b".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    private static PortView createPortSpecView(final ConfigPortObjectSpec pos) {
        return new PortView() {

            @Override
            public Page getPage() {
                // The HTML is built by the supplier when the page is requested, from the spec
                // captured here.
                return Page.create()
                        .fromString(() -> createHtmlPage(pos))
                        .relativePath("index.html");
            }

            @Override
            public Optional<InitialDataService<?>> createInitialDataService() {
                // No data services are needed because the page is static HTML.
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
