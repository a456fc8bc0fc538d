/*
 * Registers the contact-update node: one config port in, a data table and the config port out, one
 * options dialog and no views. Each createNodeModel call builds a new model with these fixed port
 * arrays. Because createPortsConfigBuilder returns empty, users cannot add or remove ports.
 */
package com.bratavan.nodes.brevo.v3.operation.updatecontact;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class UpdateContactNodeFactory extends ConfigurableNodeFactory<UpdateContactNodeModel> {

	@Override
	public UpdateContactNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		var inPorts = new PortType[] { ConfigPortObject.TYPE };
		// The order must match the model, which returns the response table first and the incoming
		// config object second.
		var outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new UpdateContactNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		// With zero views, createNodeView below is not meant to be reached, and it throws if it
		// is.
		return 0;
	}

	@Override
	public NodeView<UpdateContactNodeModel> createNodeView(final int viewIndex,
			final UpdateContactNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new UpdateContactNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
