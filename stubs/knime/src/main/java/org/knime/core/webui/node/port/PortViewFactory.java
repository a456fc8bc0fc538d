/* Stand-in for the KNIME API (not KNIME's code): creates the view of a port object. */
package org.knime.core.webui.node.port;

import org.knime.core.node.port.PortObject;

@FunctionalInterface
public interface PortViewFactory<T extends PortObject> extends AnyPortViewFactory {

	PortView createPortView(T portObject);
}
