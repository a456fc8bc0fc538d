/*
 * Creates the node's model with a fixed port layout, supplies its options dialog, and declares
 * that it has no views and no user-configurable ports.
 */
package com.bratavan.nodes.sentry.v0.operation.enablespikeprotection;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "EnableSpikeProtection" Node.
 */
public class EnableSpikeProtectionNodeFactory extends ConfigurableNodeFactory<EnableSpikeProtectionNodeModel> {

	@Override
	public EnableSpikeProtectionNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// One config port comes in; the response table goes out first, followed by the config
		// object, which the model passes through.
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new EnableSpikeProtectionNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		// With zero views declared, createNodeView has no valid index and throws
		// UnsupportedOperationException.
		return 0;
	}

	@Override
	public NodeView<EnableSpikeProtectionNodeModel> createNodeView(final int viewIndex,
			final EnableSpikeProtectionNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new EnableSpikeProtectionNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder keeps the ports fixed to those set in createNodeModel.
		return Optional.empty();
	}

}
