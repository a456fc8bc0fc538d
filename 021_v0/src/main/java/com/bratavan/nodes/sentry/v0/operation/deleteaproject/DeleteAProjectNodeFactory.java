/*
 * Registers the project-deletion node with KNIME. It gives DeleteAProjectNodeModel one
 * configuration input port and two outputs, a data table and the passed-through configuration, and
 * supplies DeleteAProjectNodeDialog as the settings dialog.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteaproject;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Delete A Project" Node.
 *
 */
public class DeleteAProjectNodeFactory extends ConfigurableNodeFactory<DeleteAProjectNodeModel> {

	@Override
	public DeleteAProjectNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		PortType[] inPorts = new PortType[]{
				ConfigPortObject.TYPE
		};
		// Order matters: the model's configure and execute return the response table first and the
		// input configuration second.
		PortType[] outPorts = new PortType[]{
				BufferedDataTable.TYPE,
				ConfigPortObject.TYPE
		};
		return new DeleteAProjectNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		// With zero views declared there is no valid view index, and createNodeView only throws.
		return 0;
	}

	@Override
	public NodeView<DeleteAProjectNodeModel> createNodeView(final int viewIndex, final DeleteAProjectNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new DeleteAProjectNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder keeps the ports fixed at the arrays built in createNodeModel, so users
		// cannot add or remove ports.
		return Optional.empty();
	}
}
