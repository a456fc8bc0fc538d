/*
 * Registers the "Get Similar Recipes" node with KNIME by creating its model and its dialog. The
 * ports are fixed: one configuration port in, and a data table plus the same configuration port
 * type out. The node has no views and no configurable ports.
 */
package com.bratavan.nodes.spoonacular.operation.getsimilarrecipes;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Get Similar Recipes" Node.
 * Returns similar recipes for any given recipe.
 */
public class GetSimilarRecipesNodeFactory extends ConfigurableNodeFactory<GetSimilarRecipesNodeModel> {

	@Override
	public GetSimilarRecipesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// creationConfig is not read; every model gets this same one-input, two-output layout.
		PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new GetSimilarRecipesNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}
	
	@Override
	public NodeView<GetSimilarRecipesNodeModel> createNodeView(final int viewIndex, final GetSimilarRecipesNodeModel nodeModel) {
		// getNrNodeViews returns 0, so there is no valid view index to build.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new GetSimilarRecipesNodeDialog();
	}
	
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder leaves the ports fixed to the arrays set in createNodeModel.
		return Optional.empty();
	}

}
