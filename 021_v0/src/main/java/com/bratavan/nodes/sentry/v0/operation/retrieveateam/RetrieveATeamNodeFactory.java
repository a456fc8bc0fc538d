/*
 * Creates the node's model with one config-port input and two outputs: a data table followed by a
 * config port. It also supplies the settings dialog, and declares no views and no configurable
 * ports.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveateam;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * The factory is responsible for creating the dialog pane and the node model.
 */
public class RetrieveATeamNodeFactory extends ConfigurableNodeFactory<RetrieveATeamNodeModel> {

	@Override
	public RetrieveATeamNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		final var inPorts = new PortType[] { ConfigPortObject.TYPE };
		// The output order must match the arrays returned by configure and execute: the response
		// table first, then the passed-through config.
		final var outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new RetrieveATeamNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<RetrieveATeamNodeModel> createNodeView(final int viewIndex, final RetrieveATeamNodeModel nodeModel) {
		// Because getNrNodeViews returns 0 there is no view to build, so any call here throws.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new RetrieveATeamNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
