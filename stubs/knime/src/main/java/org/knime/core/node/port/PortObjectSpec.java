/* Stand-in for the KNIME API (not KNIME's code): what a port announces at configure time. */
package org.knime.core.node.port;

public interface PortObjectSpec {
}
