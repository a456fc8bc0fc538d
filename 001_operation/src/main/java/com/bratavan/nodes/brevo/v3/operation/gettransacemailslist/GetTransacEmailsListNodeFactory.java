/*
 * Registers the node with a fixed port layout: one config input, plus two outputs, the response
 * table and then the config object. The node has the options dialog and no views.
 */
package com.bratavan.nodes.brevo.v3.operation.gettransacemailslist;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetTransacEmailsListNodeFactory extends ConfigurableNodeFactory<GetTransacEmailsListNodeModel> {

	@Override
	public GetTransacEmailsListNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// These arrays fix the order the model relies on: the table is output 0 and the config
		// pass-through is output 1.
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new GetTransacEmailsListNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<GetTransacEmailsListNodeModel> createNodeView(final int viewIndex,
			final GetTransacEmailsListNodeModel nodeModel) {
		// This is unreachable while getNrNodeViews reports zero views.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new GetTransacEmailsListNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder means users cannot add or remove ports.
		return Optional.empty();
	}
}
