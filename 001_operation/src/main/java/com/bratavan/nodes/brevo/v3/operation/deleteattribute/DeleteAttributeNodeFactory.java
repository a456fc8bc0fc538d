/*
 * Wires the DeleteAttribute node together. It creates the model with one config port in and two
 * ports out (a response table and the config), provides the options dialog, and declares no views
 * and no user-configurable ports.
 */
package com.bratavan.nodes.brevo.v3.operation.deleteattribute;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Factory of the DeleteAttribute node model, dialog and views.
 */
public class DeleteAttributeNodeFactory extends ConfigurableNodeFactory<DeleteAttributeNodeModel> {

	@Override
	public DeleteAttributeNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// Output 1 has the same type as input 0 because the model passes the incoming config
		// object through unchanged.
		@SuppressWarnings("unchecked")
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		@SuppressWarnings("unchecked")
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new DeleteAttributeNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		// No views are declared, so the framework has no reason to call createNodeView, which
		// throws if it is called.
		return 0;
	}

	@Override
	public NodeView<DeleteAttributeNodeModel> createNodeView(final int viewIndex, final DeleteAttributeNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new DeleteAttributeNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder keeps the ports fixed to the arrays given to the model.
		return Optional.empty();
	}

}
