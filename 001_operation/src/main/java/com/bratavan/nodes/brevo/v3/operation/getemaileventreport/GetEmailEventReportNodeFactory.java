/*
 * Registers the email event report node with KNIME using fixed ports, no views, and the options
 * dialog. The model gets one config-port input and two outputs, in order a data table, then a
 * config port.
 */
package com.bratavan.nodes.brevo.v3.operation.getemaileventreport;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetEmailEventReport" Node.
 *
 */
public class GetEmailEventReportNodeFactory extends ConfigurableNodeFactory<GetEmailEventReportNodeModel> {

	/**
	 * creationConfig is ignored; the port layout is hard-coded, and fresh arrays are built on each
	 * call.
	 */
	@Override
	public GetEmailEventReportNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		 final PortType[] inPorts = new PortType[] {
			 ConfigPortObject.TYPE
		 };
		 final PortType[] outPorts = new PortType[] {
			 BufferedDataTable.TYPE,
			 ConfigPortObject.TYPE
		 };		 			
		return new GetEmailEventReportNodeModel( inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	/**
	 * With zero views there is no valid index, so this throws if it is called anyway.
	 */
	@Override
	public NodeView<GetEmailEventReportNodeModel> createNodeView(final int viewIndex,
			final GetEmailEventReportNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		// Each call returns a new dialog with its own settings object.
		return new GetEmailEventReportNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Empty means users cannot add or remove ports.
		return Optional.empty();
	}
}
