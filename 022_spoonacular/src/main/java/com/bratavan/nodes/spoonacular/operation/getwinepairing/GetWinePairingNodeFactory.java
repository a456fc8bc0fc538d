/*
 * Creates the wine pairing node with one config input port and two outputs: the response table and
 * the passed-through config. It also supplies the dialog, declares no views and offers no
 * configurable ports.
 */
package com.bratavan.nodes.spoonacular.operation.getwinepairing;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetWinePairingNode" Node.
 * 
 */
public class GetWinePairingNodeFactory extends ConfigurableNodeFactory<GetWinePairingNodeModel> {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public GetWinePairingNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// This port order fixes the indices the model relies on: inObjects[0] is the config,
		// output 0 is the table and output 1 is the forwarded config.
		PortType[] inPorts = { ConfigPortObject.TYPE };
		PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new GetWinePairingNodeModel(inPorts, outPorts);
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
	public NodeView<GetWinePairingNodeModel> createNodeView(final int viewIndex,
			final GetWinePairingNodeModel nodeModel) {
		// getNrNodeViews returns 0, so no view index is ever valid here.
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
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new GetWinePairingNodeDialog();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty optional means the fixed arrays above are the node's only port layout.
		return Optional.empty();
	}
}
