/*
 * Tells the node framework how to build this node: a model with one configuration input port and
 * two outputs, a table and the passed-through configuration, plus the options dialog and no views.
 */
package com.bratavan.nodes.brevo.v3.operation.sendsmsreport;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class SendSmsReportNodeFactory extends ConfigurableNodeFactory<SendSmsReportNodeModel> {

	@Override
	public SendSmsReportNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// Order matters: the model reads input index 0 as the configuration spec and returns the
		// table first and the configuration second, matching these arrays.
		PortType[] inPorts;
		inPorts = new PortType[] {
			ConfigPortObject.TYPE
		};
		PortType[] outPorts;
		outPorts = new PortType[] {
			BufferedDataTable.TYPE,
			ConfigPortObject.TYPE
		};
		return new SendSmsReportNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		// No views, so createNodeView has nothing to build and throws.
		return 0;
	}

	@Override
	public NodeView<SendSmsReportNodeModel> createNodeView(int viewIndex, SendSmsReportNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new SendSmsReportNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Empty: the port layout is fixed here and the user cannot change it.
		return Optional.empty();
	}

}
