/*
 * Registers the create-project node with KNIME. It has one configuration input port, two outputs
 * (the response table and the configuration passed through), the options dialog, and no views. No
 * ports configuration builder is offered, so the port layout stays fixed.
 */
package com.bratavan.nodes.sentry.v0.operation.createanewproject;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class CreateANewProjectNodeFactory 
extends ConfigurableNodeFactory<CreateANewProjectNodeModel> {

	@Override
	public CreateANewProjectNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// The model passes inObjects[0] through as the second output, so these arrays must stay in
		// step with the model's execute and configure.
		PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
		PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
		return new CreateANewProjectNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<CreateANewProjectNodeModel> createNodeView(final int viewIndex,
			final CreateANewProjectNodeModel nodeModel) {
		// Not reached in normal use, because getNrNodeViews reports zero views.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new CreateANewProjectNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
