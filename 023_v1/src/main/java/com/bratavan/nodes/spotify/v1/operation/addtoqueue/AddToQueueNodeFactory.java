/*
 * Creates add-to-queue node models with one configuration input port and two outputs: a data table
 * and the configuration passed through. It also supplies the options dialog, with no views and no
 * user-adjustable port setup.
 */
package com.bratavan.nodes.spotify.v1.operation.addtoqueue;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the add-to-queue node.
 */
public class AddToQueueNodeFactory
        extends ConfigurableNodeFactory<AddToQueueNodeModel> {
	
	@Override
	public AddToQueueNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
		// The second output hands the input configuration on so further nodes can chain from it.
		final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
		return new AddToQueueNodeModel(inPorts, outPorts);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<AddToQueueNodeModel> createNodeView(final int viewIndex, final AddToQueueNodeModel nodeModel) {
		// Not reached while getNrNodeViews returns 0.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new AddToQueueNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// No ports configuration builder is given, so the model always gets the port arrays fixed
		// in createNodeModel.
		return Optional.empty();
	}
}
