/*
 * Creates the node model with a fixed port layout: a config port in, and a data table plus a
 * config port out. It also supplies the options dialog, declares no views and offers no port
 * configuration.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsissues;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "ListAProjectsIssues" Node.
 */
public class ListAProjectsIssuesNodeFactory extends ConfigurableNodeFactory<ListAProjectsIssuesNodeModel> {

	@Override
	public ListAProjectsIssuesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		// The second output is the config port, which the model fills with the incoming config
		// object unchanged.
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new ListAProjectsIssuesNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<ListAProjectsIssuesNodeModel> createNodeView(final int viewIndex,
			final ListAProjectsIssuesNodeModel nodeModel) {
		// getNrNodeViews returns 0, so no view index is valid here.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new ListAProjectsIssuesNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Empty means the port layout cannot be changed by the user; the arrays in createNodeModel
		// are final.
		return Optional.empty();
	}

}
