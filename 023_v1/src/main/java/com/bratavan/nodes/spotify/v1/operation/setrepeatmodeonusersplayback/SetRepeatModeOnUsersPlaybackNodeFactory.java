/*
 * Registers the set-repeat-mode node with KNIME, creating its model with fixed ports and its
 * options dialog. It has no views and no configurable port groups.
 */
package com.bratavan.nodes.spotify.v1.operation.setrepeatmodeonusersplayback;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class SetRepeatModeOnUsersPlaybackNodeFactory extends ConfigurableNodeFactory<SetRepeatModeOnUsersPlaybackNodeModel> {

	@Override
	public SetRepeatModeOnUsersPlaybackNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// One config port comes in. The outputs are the response table followed by the same config
		// port, so nodes can be chained.
		PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new SetRepeatModeOnUsersPlaybackNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<SetRepeatModeOnUsersPlaybackNodeModel> createNodeView(int viewIndex, SetRepeatModeOnUsersPlaybackNodeModel nodeModel) {
		// With zero views reported, KNIME has no index to request; any call here throws.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new SetRepeatModeOnUsersPlaybackNodeDialog();
	}
	
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Empty means the port layout is fixed, exactly as listed in createNodeModel.
		return Optional.empty();
	}
}
