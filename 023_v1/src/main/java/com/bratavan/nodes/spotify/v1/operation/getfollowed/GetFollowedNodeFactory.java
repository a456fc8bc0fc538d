/*
 * Wires the GetFollowed node together for KNIME. The model is created with a fixed port layout:
 * one config-port input, plus two outputs, a data table and the config port passed through. The
 * node has a settings dialog but no views, and it offers no user-configurable ports.
 */
package com.bratavan.nodes.spotify.v1.operation.getfollowed;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetFollowed" Node.
 *
 */
public class GetFollowedNodeFactory extends ConfigurableNodeFactory<GetFollowedNodeModel> {

	@Override
	public GetFollowedNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// The port layout is fixed here and ignores creationConfig. Its order has to match the
		// arrays that GetFollowedNodeModel.execute and configure return.
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new GetFollowedNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<GetFollowedNodeModel> createNodeView(final int viewIndex, final GetFollowedNodeModel nodeModel) {
		// Never reached by the framework, because getNrNodeViews reports zero views.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new GetFollowedNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
