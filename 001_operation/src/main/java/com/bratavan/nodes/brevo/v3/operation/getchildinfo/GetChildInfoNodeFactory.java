/*
 * Registers the node: it builds the model with one configuration input port and two outputs, then
 * supplies the options dialog. The port layout is fixed because createPortsConfigBuilder returns
 * no builder, and the node offers no views.
 */
package com.bratavan.nodes.brevo.v3.operation.getchildinfo;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetChildInfoNodeFactory extends ConfigurableNodeFactory<GetChildInfoNodeModel> {

	@Override
	public GetChildInfoNodeModel createNodeModel(
			NodeCreationConfiguration creationConfig) {
		// outPorts index 0 is the response table and index 1 the passed-through configuration, the
		// order in which GetChildInfoNodeModel returns them.
		PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new GetChildInfoNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<GetChildInfoNodeModel> createNodeView(int viewIndex, GetChildInfoNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(
			NodeCreationConfiguration creationConfig) {
		return new GetChildInfoNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
