/*
 * Tells the node framework how to build this node: a model with one configuration input port, a
 * table output plus a configuration output, the options dialog, and no views. The port layout is
 * fixed because no ports configuration builder is offered.
 */
package com.bratavan.nodes.spotify.v1.operation.getrecentlyplayed;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Node factory for the get-recently-played node.
 */
public class GetRecentlyPlayedNodeFactory extends ConfigurableNodeFactory<GetRecentlyPlayedNodeModel> {

	@Override
	public GetRecentlyPlayedNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// The model's execute and configure choose their output arrays from the number of input
		// ports, so these arrays and those branches must change together.
		final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
		final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};

		return new GetRecentlyPlayedNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<GetRecentlyPlayedNodeModel> createNodeView(final int viewIndex, final GetRecentlyPlayedNodeModel nodeModel) {
		// Not reached while getNrNodeViews returns 0.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new GetRecentlyPlayedNodeDialog();
	}

	@Override
	protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
