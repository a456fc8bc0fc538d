/* Stand-in for the KNIME API (not KNIME's code): collects the fixed ports of a node. */
package org.knime.node;

import java.util.ArrayList;
import java.util.List;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.port.PortType;

public final class RequirePorts {

	final List<PortType> inputs = new ArrayList<>();

	final List<PortType> outputs = new ArrayList<>();

	RequirePorts() {
	}

	/**
	 * The name and description are dropped in this stub, while KNIME shows them for the port in
	 * the node description.
	 */
	public RequirePorts addInputPort(final String name, final String description, final PortType type) {
		inputs.add(type);
		return this;
	}

	public RequirePorts addOutputPort(final String name, final String description, final PortType type) {
		outputs.add(type);
		return this;
	}

	public RequirePorts addOutputTable(final String name, final String description) {
		return addOutputPort(name, description, BufferedDataTable.TYPE);
	}
}
