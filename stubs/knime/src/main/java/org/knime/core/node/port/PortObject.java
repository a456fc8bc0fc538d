/* Stand-in for the KNIME API (not KNIME's code): what a port carries at execute time. */
package org.knime.core.node.port;

public interface PortObject {

	PortObjectSpec getSpec();

	/**
	 * KNIME declares getSummary with no body, while this stub's default prints the spec.
	 */
	default String getSummary() {
		return String.valueOf(getSpec());
	}
}
