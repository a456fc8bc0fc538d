/* Stand-in for the KNIME API (not KNIME's code): the parameters of a node, persisted by the host field by field. */
package org.knime.node.parameters;

import org.knime.core.node.InvalidSettingsException;

public interface NodeParameters {

	/** Called by the host after the parameters were loaded; throws when they are not usable. */
	default void validate() throws InvalidSettingsException {
	}
}
