/* Stand-in for the KNIME API (not KNIME's code): the factory of a new-style node, made from its DefaultNode. */
package org.knime.node;

import java.util.List;
import java.util.Optional;

import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;

public abstract class DefaultNodeFactory extends ConfigurableNodeFactory<NodeModel> {

	private final DefaultNode node;

	protected DefaultNodeFactory(final DefaultNode node) {
		this.node = node;
	}

	public final DefaultNode getNode() {
		return node;
	}

	/** Names of the optional port groups a user may add to the node. */
	public final List<String> getOptionalPortGroups() {
		return node.getDynamicPorts() == null ? List.of() : node.getDynamicPorts().optionalGroups();
	}

	@Override
	public final NodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		return new DefaultNodeModel(node, creationConfig);
	}

	@Override
	protected final int getNrNodeViews() {
		return 0;
	}

	@Override
	public final NodeView<NodeModel> createNodeView(final int viewIndex, final NodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	/** The dialog of a new-style node is generated from its parameters class; there is no Swing pane. */
	@Override
	protected final boolean hasDialog() {
		return false;
	}

	@Override
	protected final NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return null;
	}

	@Override
	protected final Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return node.getDynamicPorts() == null ? Optional.empty() : Optional.of(new PortsConfigurationBuilder());
	}
}
