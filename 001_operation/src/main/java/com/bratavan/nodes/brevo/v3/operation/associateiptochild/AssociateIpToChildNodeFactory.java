/*
 * Creates the node's model with a fixed port layout, one config input and two outputs, along with
 * its options dialog; the node has no views.
 */
package com.bratavan.nodes.brevo.v3.operation.associateiptochild;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for "Associate IP to Child" node.
 * Associates an IP address with a reseller child.
 *
 */
public class AssociateIpToChildNodeFactory extends ConfigurableNodeFactory<AssociateIpToChildNodeModel> {

	/**
     * {@inheritDoc}
     */
	@Override
	public AssociateIpToChildNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
		// Output order matters: the model returns the response table at index 0 and passes the
		// incoming config through at index 1.
		final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
		return new AssociateIpToChildNodeModel(inPorts, outPorts);
	}

	/**
     * {@inheritDoc}
     */
	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public NodeView<AssociateIpToChildNodeModel> createNodeView(final int viewIndex, final AssociateIpToChildNodeModel nodeModel) {
		// getNrNodeViews reports 0 views, so any request for one is unsupported.
		throw new UnsupportedOperationException();
	}

	/**
     * {@inheritDoc}
     */
	@Override
	protected boolean hasDialog() {
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new AssociateIpToChildNodeDialog();
	}

	/**
     * {@inheritDoc}
     */
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Empty means the ports are not user-configurable; the layout comes only from
		// createNodeModel.
		return Optional.empty();
	}
}
