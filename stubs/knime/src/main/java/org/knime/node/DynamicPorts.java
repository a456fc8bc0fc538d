/*
 * Stand-in for the KNIME API (not KNIME's code): port groups of a node; a group marked optional exists
 * only when the node is created with it.
 */
package org.knime.node;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public final class DynamicPorts {

	private final List<Group> groups = new ArrayList<>();

	DynamicPorts() {
	}

	public DynamicPorts addOutputPortGroup(final String name, final Consumer<Group> group) {
		return add(name, false, group);
	}

	public DynamicPorts addInputAndOutputPortGroup(final String name, final Consumer<Group> group) {
		return add(name, true, group);
	}

	private DynamicPorts add(final String name, final boolean input, final Consumer<Group> configurer) {
		final Group group = new Group(name, input);
		configurer.accept(group);
		groups.add(group);
		return this;
	}

	/** Names of the groups a user may add. */
	List<String> optionalGroups() {
		return groups.stream().filter(g -> g.optional).map(g -> g.name).toList();
	}

	void collect(final NodeCreationConfiguration config, final List<PortType> inputs, final List<PortType> outputs) {
		for (final Group group : groups) {
			if (group.optional && !config.hasPortGroup(group.name)) {
				continue;
			}
			if (group.input) {
				inputs.add(group.type);
			}
			outputs.add(group.type);
		}
	}

	/** One port group: a fixed port, or an (optional) input and output pair of a supported type. */
	public static final class Group {

		private final String name;

		private final boolean input;

		private boolean optional;

		private PortType type;

		Group(final String name, final boolean input) {
			this.name = name;
			this.input = input;
		}

		public Group name(final String portName) {
			return this;
		}

		public Group description(final String text) {
			return this;
		}

		public Group inputName(final String portName) {
			return this;
		}

		public Group inputDescription(final String text) {
			return this;
		}

		public Group outputName(final String portName) {
			return this;
		}

		public Group outputDescription(final String text) {
			return this;
		}

		public Group fixed(final PortType portType) {
			this.type = portType;
			return this;
		}

		public Group optional() {
			this.optional = true;
			return this;
		}

		public Group supportedTypes(final PortType... types) {
			// Only the first type is kept in this stub, so the group's ports always have that
			// type, whereas KNIME lets the user choose among the supported types when adding the
			// ports.
			this.type = types[0];
			return this;
		}
	}
}
