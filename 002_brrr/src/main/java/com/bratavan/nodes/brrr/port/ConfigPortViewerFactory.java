/*
 * Registers one HTML view for the configuration port's spec and one for the port object. Both
 * render the same page, a table of key/value rows taken from the spec's description, with
 * table.css inlined into the page's style block.
 */
package com.bratavan.nodes.brrr.port;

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

		final PortSpecViewFactory<ConfigPortObjectSpec> portSpecViewFactory =
				ConfigPortViewerFactory::createPortSpecView;

		// The object view shows the object's spec, so both views render identical content.
		final PortViewFactory<ConfigPortObject> portViewFactory = portObject -> createPortSpecView(portObject.getSpec());

		// The two index lists select descriptor 0 as the spec view and descriptor 1 as the object
		// view; both are labelled Config.
		PortViewManager.registerPortViews(ConfigPortObject.class, List.of(
				new PortViewManager.PortViewDescriptor("Config", portSpecViewFactory),
				new PortViewManager.PortViewDescriptor("Config", portViewFactory)
		), List.of(0), List.of(1));
	}

	private static String createHtmlPage(final ConfigPortObjectSpec pos) {
		final StringBuilder sb = new StringBuilder();

		sb.append("<html><head><style>");
        // The stylesheet is read from the classpath; on an IOException the style block is left
        // empty and the table is still produced.
        try (var in = ConfigPortViewerFactory.class.getClassLoader().getResourceAsStream("table.css")) {
            sb.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Ignore
        }
        sb.append("</style></head><body>");
        sb.append("<h4>Brrr Nodes Configuration</h4>");
        sb.append("<table>");
        sb.append("<tr><th>Property</th><th>Value</th></tr>");
        // Each description entry becomes one row, with key and value escaped so that configuration
        // text shows as literal characters.
        for (var d : pos.getDescription()) {
            sb.append("<tr><td>").append(escapeHtml(d.key())).append("</td><td>").append(escapeHtml(d.value()))
                    .append("</td></tr>");
        }
		sb.append("</table></body></html>");
		return sb.toString();
	}

	// Escapes markup characters so configuration values are shown as plain text
	private static String escapeHtml(final String text) {
		if (text == null) {
			return null;
		}
		// & is replaced first so the entities made by the later replaces are not escaped twice.
		// Example: a<b becomes a&lt;b. Null stays null, which StringBuilder.append writes as
		// "null".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The page content is produced by a supplier, and no data services are offered, so the view is
	 * a static HTML page.
	 */
	private static PortView createPortSpecView(final ConfigPortObjectSpec dpos) {
		return new PortView() {
			@Override
			public Page getPage() {
				return Page.create()
						.fromString(() -> createHtmlPage(dpos))
						.relativePath("index.html");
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
	 * All members are static, so instances are not needed.
	 */
	private ConfigPortViewerFactory() {
		// Hide utility class constructor
	}

}
