/*
 * Tells the node framework how to build the sub-account listing node. Its model gets one
 * configuration input port and two outputs, a data table followed by the configuration port, and
 * its dialog is the options pane. It offers no views and no configurable ports, so the port layout
 * fixed in createNodeModel is the only one.
 */
package com.bratavan.nodes.brevo.v3.operation.getcorporatesubaccount;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetCorporateSubAccount" Node.
 */
public class GetCorporateSubAccountNodeFactory extends ConfigurableNodeFactory<GetCorporateSubAccountNodeModel> {

	@Override
	public GetCorporateSubAccountNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		// Order matters here: the model returns the response table first and the passed-through
		// configuration second.
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };

		return new GetCorporateSubAccountNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<GetCorporateSubAccountNodeModel> createNodeView(final int viewIndex,
			final GetCorporateSubAccountNodeModel nodeModel) {
		// Not reached as long as getNrNodeViews reports zero views.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new GetCorporateSubAccountNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
