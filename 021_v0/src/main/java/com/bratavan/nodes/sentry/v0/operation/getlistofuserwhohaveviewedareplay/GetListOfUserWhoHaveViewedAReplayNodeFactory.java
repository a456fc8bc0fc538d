/*
 * Registers the node with the framework: one config-port input, and two outputs, a data table
 * followed by the config port object. It declares no views and has a dialog. The empty
 * ports-config builder means the ports are fixed and cannot be added or removed. Model and dialog
 * are created as separate objects and share no state.
 */
package com.bratavan.nodes.sentry.v0.operation.getlistofuserwhohaveviewedareplay;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetListOfUserWhoHaveViewedAReplayNodeFactory extends ConfigurableNodeFactory<GetListOfUserWhoHaveViewedAReplayNodeModel> {

	@Override
	public GetListOfUserWhoHaveViewedAReplayNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		final PortType[] inPorts = { ConfigPortObject.TYPE };
		// The order here matches the arrays the model returns from configure and execute: table
		// first, then the passed-through config.
		final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new GetListOfUserWhoHaveViewedAReplayNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<GetListOfUserWhoHaveViewedAReplayNodeModel> createNodeView(final int viewIndex, final GetListOfUserWhoHaveViewedAReplayNodeModel nodeModel) {
		// Not reached through the framework, because getNrNodeViews reports zero views.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new GetListOfUserWhoHaveViewedAReplayNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
