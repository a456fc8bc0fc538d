/*
 * Registers the node with KNIME. The model gets one configuration input port and two outputs, a
 * data table followed by the passed-through configuration. The node has no views, one options
 * dialog and a fixed port layout.
 */
package com.bratavan.nodes.spoonacular.operation.analyzerecipeinstructions;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "AnalyzeRecipeInstructions" Node.
 */
@SuppressWarnings("javadoc")
public class AnalyzeRecipeInstructionsNodeFactory
		extends ConfigurableNodeFactory<AnalyzeRecipeInstructionsNodeModel> {

	@Override
	public AnalyzeRecipeInstructionsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// Port order matters, because the model returns the response table at index 0 and the
		// incoming configuration at index 1.
		final var inPorts = new PortType[] { ConfigPortObject.TYPE };
		final var outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new AnalyzeRecipeInstructionsNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		// With zero views declared, createNodeView is not expected to be called, and it throws if
		// it is.
		return 0;
	}

	@Override
	public NodeView<AnalyzeRecipeInstructionsNodeModel> createNodeView(final int viewIndex,
			final AnalyzeRecipeInstructionsNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new AnalyzeRecipeInstructionsNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder means users cannot add or remove ports.
		return Optional.empty();
	}
}
