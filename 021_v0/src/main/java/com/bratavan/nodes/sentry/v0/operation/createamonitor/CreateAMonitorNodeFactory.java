/*
 * Registers the node with KNIME: the model gets one configuration input port and two outputs, a
 * data table followed by the configuration port, and the dialog is a CreateAMonitorNodeDialog,
 * with no views or user-configurable ports.
 */
package com.bratavan.nodes.sentry.v0.operation.createamonitor;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class CreateAMonitorNodeFactory extends ConfigurableNodeFactory<CreateAMonitorNodeModel> {

	@Override
	public CreateAMonitorNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		var inPorts = new PortType[] { ConfigPortObject.TYPE };
		var outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new CreateAMonitorNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<CreateAMonitorNodeModel> createNodeView(final int viewIndex, final CreateAMonitorNodeModel nodeModel) {
		// KNIME does not ask for views here because getNrNodeViews reports zero.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new CreateAMonitorNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder keeps the port layout above fixed, so users cannot add or remove ports.
		return Optional.empty();
	}

}
