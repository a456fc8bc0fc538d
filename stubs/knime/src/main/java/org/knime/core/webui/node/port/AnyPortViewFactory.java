/* Stand-in for the KNIME API (not KNIME's code): common type of the spec and object view factories, so a descriptor takes either. */
package org.knime.core.webui.node.port;

public interface AnyPortViewFactory {
}
