/*
 * Creates a node with one configuration port in and two ports out, a data table followed by a
 * configuration port, and supplies its options dialog but no views.
 */
package com.bratavan.nodes.brevo.v3.operation.gettransacsmsreport;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetTransacSmsReportNodeFactory extends ConfigurableNodeFactory<GetTransacSmsReportNodeModel> {

	@Override
	public GetTransacSmsReportNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// The order within each array fixes the port indices: output 0 is the table and output 1
		// the configuration.
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new GetTransacSmsReportNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<GetTransacSmsReportNodeModel> createNodeView(final int viewIndex,
			final GetTransacSmsReportNodeModel nodeModel) {
		// Not reached in normal use, since getNrNodeViews reports zero views.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new GetTransacSmsReportNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Empty means the port layout is fixed, and createNodeModel builds the same ports whatever
		// creationConfig holds.
		return Optional.empty();
	}
}
