/*
 * Tells KNIME how to build the node: a model with one configuration input port and two outputs,
 * plus the options dialog and no views. The outputs are the response table first and the
 * passed-through configuration second. The port layout is fixed, because no ports configuration
 * builder is offered.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaprojectssymbolsource;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Creates a new node via user interface.
 */
public class UpdateAProjectsSymbolSourceNodeFactory extends ConfigurableNodeFactory<UpdateAProjectsSymbolSourceNodeModel> {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public UpdateAProjectsSymbolSourceNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {

		// Port order matters, because the model's configure and execute return their specs and
		// objects in this same order: table first, then the passed-through configuration.
		final PortType[] inPorts = { ConfigPortObject.TYPE };
		final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		
		return new UpdateAProjectsSymbolSourceNodeModel(inPorts, outPorts);
	}

	/** {@inheritDoc} */
	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	/** {@inheritDoc} */
	@Override
	public NodeView<UpdateAProjectsSymbolSourceNodeModel> createNodeView(final int viewIndex, final UpdateAProjectsSymbolSourceNodeModel nodeModel) {
		// Not reached while getNrNodeViews returns 0.
		throw new UnsupportedOperationException();
	}

	/** {@inheritDoc} */
	@Override
	protected boolean hasDialog() {
		return true;
	}

	/** {@inheritDoc} */
	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new UpdateAProjectsSymbolSourceNodeDialog();
	}
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
