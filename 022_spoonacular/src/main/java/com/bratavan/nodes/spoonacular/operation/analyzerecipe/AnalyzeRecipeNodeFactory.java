/*
 * Registers the recipe-analysis node with the framework: it has one configuration port as input
 * and outputs the response table plus that configuration port. The node has no views and uses
 * AnalyzeRecipeNodeDialog as its settings dialog. Its port layout is fixed and cannot be changed
 * by the user.
 */
package com.bratavan.nodes.spoonacular.operation.analyzerecipe;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class AnalyzeRecipeNodeFactory extends ConfigurableNodeFactory<AnalyzeRecipeNodeModel> {

	@Override
	public AnalyzeRecipeNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// The port order here is what the model relies on: inObjects[0] is the configuration, and
		// execute returns the table first and the configuration second.
		PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new AnalyzeRecipeNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<AnalyzeRecipeNodeModel> createNodeView(int viewIndex, AnalyzeRecipeNodeModel nodeModel) {
		// getNrNodeViews returns 0, so no view index is valid.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new AnalyzeRecipeNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Returning an empty Optional leaves the port layout fixed, with no user-added or
		// removable ports.
		return Optional.empty();
	}

}
