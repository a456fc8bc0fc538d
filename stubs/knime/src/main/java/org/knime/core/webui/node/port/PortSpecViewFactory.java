/* Stand-in for the KNIME API (not KNIME's code): creates the view of a port object spec. */
package org.knime.core.webui.node.port;

import org.knime.core.node.port.PortObjectSpec;

@FunctionalInterface
public interface PortSpecViewFactory<S extends PortObjectSpec> extends AnyPortViewFactory {

	PortView createPortView(S spec);
}
