/*
 * Registers the nutrition widget node with KNIME. It creates the model with one configuration
 * input port and two outputs, the response table and the unchanged configuration, and it supplies
 * the options dialog. The node declares no views and no user-configurable ports.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipenutritionbyid;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Spoonacular" Node.
 * This node connects to spoonacular API to expose key access to the APIs functionality
 *
 */
public class VisualizeRecipeNutritionByIDNodeFactory extends ConfigurableNodeFactory<VisualizeRecipeNutritionByIDNodeModel> {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public VisualizeRecipeNutritionByIDNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// The configuration input carries the server URL and the request interceptors that the
		// model reads in execute.
		PortType[] inPorts = new PortType[]{ ConfigPortObject.TYPE };
		PortType[] outPorts = new PortType[]{ BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new VisualizeRecipeNutritionByIDNodeModel(inPorts, outPorts);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public NodeView<VisualizeRecipeNutritionByIDNodeModel> createNodeView(final int viewIndex, final VisualizeRecipeNutritionByIDNodeModel nodeModel) {
		// getNrNodeViews declares zero views, so any request for a view is rejected here.
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean hasDialog() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new VisualizeRecipeNutritionByIDNodeDialog();
	}

	@Override
	@SuppressWarnings("squid:S1452")
	protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty result means the port layout above is fixed and the user cannot change it.
		return Optional.empty();
	}

}
