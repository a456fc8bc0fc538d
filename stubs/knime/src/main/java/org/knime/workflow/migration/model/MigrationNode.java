/* Stand-in for the KNIME API (not KNIME's code): the node a migration rule looks at: its factory and model settings. */
package org.knime.workflow.migration.model;

import java.util.Objects;

import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeSettingsRO;
import org.knime.workflow.migration.MigrationException;

public final class MigrationNode {

	private final Class<? extends NodeFactory<?>> factoryClass;

	private final NodeSettingsRO modelSettings;

	public MigrationNode(final Class<? extends NodeFactory<?>> factoryClass, final NodeSettingsRO modelSettings) {
		this.factoryClass = Objects.requireNonNull(factoryClass, "factoryClass");
		this.modelSettings = modelSettings;
	}

	public Class<? extends NodeFactory<?>> getOriginalNodeFactoryClass() {
		return factoryClass;
	}

	public NodeSettingsRO getOriginalNodeModelSettings() throws MigrationException {
		if (modelSettings == null) {
			throw new MigrationException("The node " + factoryClass.getName() + " has no model settings.");
		}
		return modelSettings;
	}
}
