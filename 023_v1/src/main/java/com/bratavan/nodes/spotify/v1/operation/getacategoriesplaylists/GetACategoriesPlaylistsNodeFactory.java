/*
 * Wires the node together: the model gets one config-port input and two outputs, a data table
 * followed by a config port. The factory also supplies the Options dialog, declares no views and
 * has no port configuration builder, so the ports stay fixed.
 */
package com.bratavan.nodes.spotify.v1.operation.getacategoriesplaylists;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetACategoriesPlaylistsNodeFactory
		extends ConfigurableNodeFactory<GetACategoriesPlaylistsNodeModel> {

	@Override
	public GetACategoriesPlaylistsNodeModel createNodeModel(
			final NodeCreationConfiguration creationConfig) {
		PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		// The order here has to match the array that the model's execute returns: the table first,
		// then the passed-through config object.
		PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE,
				ConfigPortObject.TYPE };
		return new GetACategoriesPlaylistsNodeModel(inPorts, outPorts);
    }

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<GetACategoriesPlaylistsNodeModel> createNodeView(
			final int viewIndex, final GetACategoriesPlaylistsNodeModel nodeModel) {
		// getNrNodeViews returns 0, so no view index should lead here.
		throw new UnsupportedOperationException();
    }

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(
			final NodeCreationConfiguration creationConfig) {
		return new GetACategoriesPlaylistsNodeDialog();
    }

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty Optional leaves the ports exactly as createNodeModel declares them.
		return Optional.empty();
    }

}
