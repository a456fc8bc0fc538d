/*
 * Registers the pause-playback node. It gives the node one configuration input port, a table
 * output plus a pass-through configuration output, and the options dialog. The node has no views
 * and no user-adjustable port setup.
 */
package com.bratavan.nodes.spotify.v1.operation.pauseausersplayback;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class PauseAUsersPlaybackNodeFactory extends
		ConfigurableNodeFactory<PauseAUsersPlaybackNodeModel> {

	@Override
	public PauseAUsersPlaybackNodeModel createNodeModel(
			final NodeCreationConfiguration creationConfig) {

		// The configuration input supplies the server URL and client interceptors, and the second
		// output hands that same object on to the next node.
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE,
				ConfigPortObject.TYPE };
		return new PauseAUsersPlaybackNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<PauseAUsersPlaybackNodeModel> createNodeView(final int viewIndex,
																 final PauseAUsersPlaybackNodeModel nodeModel) {
		// The framework asks only for views below the count from getNrNodeViews, which is zero.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(
			final NodeCreationConfiguration creationConfig) {
		return new PauseAUsersPlaybackNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
