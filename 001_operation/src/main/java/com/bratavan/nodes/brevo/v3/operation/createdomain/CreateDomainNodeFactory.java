/*
 * Creates the node with a fixed port layout: one configuration port in, and a response table plus
 * the unchanged configuration out. It supplies the dialog and declares no views.
 */
package com.bratavan.nodes.brevo.v3.operation.createdomain;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class CreateDomainNodeFactory extends ConfigurableNodeFactory<CreateDomainNodeModel> {


	@Override
	public CreateDomainNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {

		PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE, };
		PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };

		return new CreateDomainNodeModel(inPorts, outPorts);
	}

	/**
	 * Zero views are declared, so createNodeView is not meant to be reached and throws if it is.
	 */
	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<CreateDomainNodeModel> createNodeView(final int viewIndex, final CreateDomainNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new CreateDomainNodeDialog();
	}

	/**
	 * No ports configuration builder is given, so users cannot add or remove ports and the arrays
	 * in createNodeModel are used as they are.
	 */
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
