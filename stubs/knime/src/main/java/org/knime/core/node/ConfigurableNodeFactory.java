/* Stand-in for the KNIME API (not KNIME's code): a factory whose node is created from a creation configuration. */
package org.knime.core.node;

import java.util.Optional;
import java.util.Set;

import org.knime.core.node.context.NodeCreationConfiguration;

public abstract class ConfigurableNodeFactory<T extends NodeModel> extends NodeFactory<T> {

	/** Describes the port groups a user may add; none of its members is used. */
	public static final class PortsConfigurationBuilder {
	}

	public abstract T createNodeModel(NodeCreationConfiguration creationConfig);

	protected abstract NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig);

	protected abstract Optional<PortsConfigurationBuilder> createPortsConfigBuilder();

	@Override
	public T createNodeModel() {
		return createNodeModel(new NodeCreationConfiguration(Set.of()));
	}

	@Override
	protected NodeDialogPane createNodeDialogPane() {
		return createNodeDialogPane(new NodeCreationConfiguration(Set.of()));
	}
}
