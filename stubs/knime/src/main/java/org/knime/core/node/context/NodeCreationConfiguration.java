/*
 * Stand-in for the KNIME API (not KNIME's code): how a node is created; here only which optional port
 * groups are present.
 */
package org.knime.core.node.context;

import java.util.Set;

public final class NodeCreationConfiguration {

	private final Set<String> portGroups;

	public NodeCreationConfiguration(final Set<String> portGroups) {
		this.portGroups = Set.copyOf(portGroups);
	}

	/** Whether the optional port group of this name was added to the node. */
	public boolean hasPortGroup(final String name) {
		return portGroups.contains(name);
	}
}
