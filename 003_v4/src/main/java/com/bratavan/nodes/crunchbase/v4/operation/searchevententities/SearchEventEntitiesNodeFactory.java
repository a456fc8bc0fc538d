/*
 * Declares the node with fixed ports, an options dialog and no views, and hands out a new model or
 * dialog whenever one is requested.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchevententities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "SearchEventEntities" Node
 * Search event entities
 *
 */
public class SearchEventEntitiesNodeFactory extends ConfigurableNodeFactory<SearchEventEntitiesNodeModel> {

	@Override
	public SearchEventEntitiesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// One configuration input. The outputs are the response table followed by that
		// configuration passed through, matching the two-element array the model returns when it
		// has an input port.
		PortType[] inPorts = { ConfigPortObject.TYPE };
		PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new SearchEventEntitiesNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<SearchEventEntitiesNodeModel> createNodeView(final int viewIndex,
			final SearchEventEntitiesNodeModel nodeModel) {
		// getNrNodeViews returns zero, so no view index is valid.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new SearchEventEntitiesNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder keeps the ports exactly as declared in createNodeModel, so users cannot
		// add or remove them.
		return Optional.empty();
	}
}
