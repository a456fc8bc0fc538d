/*
 * Creates the model and dialog for the release-file update node, with fixed ports and no views.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanorganizationreleasefile;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class UpdateAnOrganizationReleaseFileNodeFactory extends ConfigurableNodeFactory<UpdateAnOrganizationReleaseFileNodeModel> {

	@Override
	public UpdateAnOrganizationReleaseFileNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// One configuration input port; the outputs are a response table first and then the
		// configuration port, which the model passes through.
		PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new UpdateAnOrganizationReleaseFileNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		// With zero views declared, createNodeView has no valid index and throws for any call.
		return 0;
	}

	@Override
	public NodeView<UpdateAnOrganizationReleaseFileNodeModel> createNodeView(final int viewIndex,
			final UpdateAnOrganizationReleaseFileNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new UpdateAnOrganizationReleaseFileNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder means the user cannot add or remove ports; the arrays in
		// createNodeModel decide them.
		return Optional.empty();
	}
}
