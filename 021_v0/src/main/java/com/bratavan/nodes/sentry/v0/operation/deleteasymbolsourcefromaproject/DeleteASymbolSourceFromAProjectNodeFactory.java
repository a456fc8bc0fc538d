/*
 * Registers the node with the framework. It creates the model with one configuration in-port and
 * two out-ports, the response table followed by the configuration passed through, supplies the
 * options dialog and declares no views.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteasymbolsourcefromaproject;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class DeleteASymbolSourceFromAProjectNodeFactory  extends ConfigurableNodeFactory<DeleteASymbolSourceFromAProjectNodeModel>{

	@Override
	public DeleteASymbolSourceFromAProjectNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		// Order matters: the model returns the response table at index 0 and the incoming
		// configuration at index 1.
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new DeleteASymbolSourceFromAProjectNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<DeleteASymbolSourceFromAProjectNodeModel> createNodeView(final int viewIndex,
            final DeleteASymbolSourceFromAProjectNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new DeleteASymbolSourceFromAProjectNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder leaves the port layout fixed, so users cannot add or remove ports.
		return Optional.empty();
	}

}
