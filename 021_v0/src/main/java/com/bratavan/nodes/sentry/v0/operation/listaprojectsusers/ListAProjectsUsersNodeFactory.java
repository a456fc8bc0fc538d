/*
 * Tells the node framework how to build this node: a model with one configuration input port and
 * two outputs, a data table and the configuration object. It also supplies the options dialog and
 * no views. Ports are fixed because no port configuration builder is offered, and the creation
 * configuration is not used.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsusers;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "ListAProjectsUsers" Node.
 */
public class ListAProjectsUsersNodeFactory
		extends
		ConfigurableNodeFactory<ListAProjectsUsersNodeModel> {

	@Override
	public ListAProjectsUsersNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		final PortType[] inPorts = { ConfigPortObject.TYPE };
		final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new ListAProjectsUsersNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<ListAProjectsUsersNodeModel> createNodeView(final int viewIndex,
			final ListAProjectsUsersNodeModel nodeModel) {
		// Not reached in normal use, since getNrNodeViews returns 0 and the framework then asks
		// for no view.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new ListAProjectsUsersNodeDialog();
	}
	
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
