/*
 * Creates the node: each model gets one config input port and two outputs, a data table and the
 * config passed through. The node has a dialog and no views, and its port layout cannot be changed
 * by the user.
 */
package com.bratavan.nodes.spotify.v1.operation.gettheuserscurrentlyplayingtrack;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetTheUsersCurrentlyPlayingTrackNodeFactory extends ConfigurableNodeFactory<GetTheUsersCurrentlyPlayingTrackNodeModel> {
	@Override
	public GetTheUsersCurrentlyPlayingTrackNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// Fixed layout with one input, so the model's branches for zero input ports are not
		// reached through this factory.
		var inPorts = new PortType[] { ConfigPortObject.TYPE };
		var outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new GetTheUsersCurrentlyPlayingTrackNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<GetTheUsersCurrentlyPlayingTrackNodeModel> createNodeView(final int viewIndex,
			final GetTheUsersCurrentlyPlayingTrackNodeModel nodeModel) {
		// getNrNodeViews returns 0, so the framework has no view index to request.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new GetTheUsersCurrentlyPlayingTrackNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder means the ports are fixed and cannot be added or removed in the
		// workflow editor.
		return Optional.empty();
	}
}
