/*
 * Registers the node with the framework. createNodeModel builds a model with one config input and
 * two outputs, and createNodeDialogPane supplies the options dialog. getNrNodeViews returns 0 and
 * createNodeView throws UnsupportedOperationException, so the node has no views. An empty ports
 * configuration builder keeps the port layout fixed.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveaprojectssymbolsources;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RetrieveAProjectsSymbolSourcesNodeFactory extends ConfigurableNodeFactory<RetrieveAProjectsSymbolSourcesNodeModel> {

	@Override
	public RetrieveAProjectsSymbolSourcesNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		// The order must match the model's execute and configure: the response table at index 0
		// and the forwarded config at index 1.
		PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new RetrieveAProjectsSymbolSourcesNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<RetrieveAProjectsSymbolSourcesNodeModel> createNodeView(final int viewIndex, final RetrieveAProjectsSymbolSourcesNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new RetrieveAProjectsSymbolSourcesNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
