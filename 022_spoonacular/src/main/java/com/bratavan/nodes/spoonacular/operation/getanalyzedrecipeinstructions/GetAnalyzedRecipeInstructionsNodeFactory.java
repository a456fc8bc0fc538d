/*
 * Creates the model and the dialog for the node. The model gets one config input port and two
 * outputs: the response table and the config object passed through. The node has no views and no
 * user-configurable ports.
 */
package com.bratavan.nodes.spoonacular.operation.getanalyzedrecipeinstructions;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetAnalyzedRecipeInstructionsNodeFactory
		extends ConfigurableNodeFactory<GetAnalyzedRecipeInstructionsNodeModel> {

	@Override
	public GetAnalyzedRecipeInstructionsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// The ports are fixed here; createPortsConfigBuilder returns empty, so creationConfig is
		// not read.
		PortType[] inPorts = {ConfigPortObject.TYPE};
		PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
		return new GetAnalyzedRecipeInstructionsNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		// With zero views declared, createNodeView is not expected to be reached, and it throws if
		// it is.
		return 0;
	}

	@Override
	public NodeView<GetAnalyzedRecipeInstructionsNodeModel> createNodeView(int viewIndex,
			GetAnalyzedRecipeInstructionsNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new GetAnalyzedRecipeInstructionsNodeDialog();
	}

	@Override
	protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
