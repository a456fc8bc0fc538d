/*
 * Registers the node's shape. The model gets one config port in and two ports out: a data table
 * first, then the config port. The node has no views and opens CreatePlaylistNodeDialog as its
 * dialog. The ports configuration builder is empty, so users cannot add or remove ports.
 */
package com.bratavan.nodes.spotify.v1.operation.createplaylist;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Factory for the &ldquo;<em>CreatePlaylist</em>&rdquo; node.
 *
 */
public class CreatePlaylistNodeFactory extends ConfigurableNodeFactory<CreatePlaylistNodeModel> {

	@Override
	public CreatePlaylistNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		// The second output is filled by the model with the incoming config object itself.
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new CreatePlaylistNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<CreatePlaylistNodeModel> createNodeView(final int viewIndex, final CreatePlaylistNodeModel nodeModel) {
		// getNrNodeViews reports zero views, so any request for a view here throws.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new CreatePlaylistNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
