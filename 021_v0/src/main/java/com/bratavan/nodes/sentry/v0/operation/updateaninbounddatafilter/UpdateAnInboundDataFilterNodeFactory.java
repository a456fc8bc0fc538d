/*
 * Registers the node that updates an inbound data filter: it creates the model with one
 * configuration-port input and two outputs, and supplies the options dialog. The outputs are a
 * data table and the configuration port. The node declares zero views. Returning an empty ports
 * configuration builder keeps this port layout fixed.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaninbounddatafilter;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class UpdateAnInboundDataFilterNodeFactory extends ConfigurableNodeFactory<UpdateAnInboundDataFilterNodeModel> {

	@Override
	public UpdateAnInboundDataFilterNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		PortType[] inPorts = { ConfigPortObject.TYPE };
		// Output order must match the model's execute, which returns the response table first and
		// the incoming configuration second.
		PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new UpdateAnInboundDataFilterNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<UpdateAnInboundDataFilterNodeModel> createNodeView(int viewIndex, final UpdateAnInboundDataFilterNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new UpdateAnInboundDataFilterNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
