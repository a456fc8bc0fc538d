/*
 * Creates the model and dialog for the node that deletes a blocked domain, and fixes its ports:
 * one config input, and two outputs, a data table followed by the config. The node has zero views,
 * and createNodeView throws if it is called. It has no configurable ports, so the arrays built in
 * createNodeModel are its only port layout.
 */
package com.bratavan.nodes.brevo.v3.operation.deleteblockeddomain;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Delete blocked domain" Node.
 */
public class DeleteBlockedDomainNodeFactory extends ConfigurableNodeFactory<DeleteBlockedDomainNodeModel> {

	/**
	 * @see org.knime.core.node.NodeFactory
	 */
	@Override
	public DeleteBlockedDomainNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		// Output order matters: the model returns the response table first and the passed-through
		// config second, matching these types.
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new DeleteBlockedDomainNodeModel(inPorts, outPorts);
	}

	/**
	 * @see org.knime.core.node.NodeFactory
	 */
	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	/**
	 * @see org.knime.core.node.NodeFactory
	 */
	@Override
	public NodeView<DeleteBlockedDomainNodeModel> createNodeView(final int viewIndex,
			final DeleteBlockedDomainNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see org.knime.core.node.NodeFactory
	 */
	@Override
	protected boolean hasDialog() {
		return true;
	}

	/**
	 * @see org.knime.core.node.NodeFactory
	 */
	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new DeleteBlockedDomainNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder means the port layout cannot be changed by the user.
		return Optional.empty();
	}

}
