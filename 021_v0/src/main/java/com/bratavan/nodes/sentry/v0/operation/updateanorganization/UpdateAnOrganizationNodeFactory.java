/*
 * Creates the "Update an Organization" node with a fixed port layout: one config port in, and a
 * data table plus the config port out. It also supplies an options dialog and no views.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanorganization;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Update an Organization" Node.
 *
 */
public class UpdateAnOrganizationNodeFactory
		extends ConfigurableNodeFactory<UpdateAnOrganizationNodeModel> {

	@Override
	public UpdateAnOrganizationNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// The single input becomes inObjects[0] in the model, which outputs the response table
		// first and hands that same config object on as the second output.
		PortType[] inPorts = new PortType[]{
				ConfigPortObject.TYPE
		};
		PortType[] outPorts = new PortType[]{
				BufferedDataTable.TYPE,
				ConfigPortObject.TYPE
		};
		return new UpdateAnOrganizationNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<UpdateAnOrganizationNodeModel> createNodeView(final int viewIndex, final UpdateAnOrganizationNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new UpdateAnOrganizationNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder means the user cannot add or remove ports.
		return Optional.empty();
	}

}
