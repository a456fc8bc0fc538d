/*
 * Registers the featured-playlists node with the node framework. It creates the model with one
 * config input port and two outputs: a data table and the config passed through. It also supplies
 * the options dialog and declares no views and a fixed port layout.
 */
package com.bratavan.nodes.spotify.v1.operation.getfeaturedplaylists;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetFeaturedPlaylistsNodeFactory
		extends ConfigurableNodeFactory<GetFeaturedPlaylistsNodeModel> {

	@Override
	public GetFeaturedPlaylistsNodeModel createNodeModel(
			final NodeCreationConfiguration creationConfig) {
		// These arrays fix the model's port counts. The model branches on getNrInPorts, and with
		// this single input it always takes the pass-through branch.
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE,
				ConfigPortObject.TYPE };
		return new GetFeaturedPlaylistsNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<GetFeaturedPlaylistsNodeModel> createNodeView(final int viewIndex,
			final GetFeaturedPlaylistsNodeModel nodeModel) {
		// Views are never requested, because getNrNodeViews reports zero.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new GetFeaturedPlaylistsNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Empty means users cannot change the ports, so creationConfig carries no port choices for
		// createNodeModel.
		return Optional.empty();
	}

}
