/*
 * Registers the node with the framework by fixing one configuration input port and two outputs, a
 * data table followed by the passed-through configuration, and by handing out the model and its
 * dialog. The ports cannot be reconfigured by the user, and the node offers no views.
 */
package com.bratavan.nodes.spoonacular.operation.summarizerecipe;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Recipe" Node.
 * 
 * 
 */
public class SummarizeRecipeNodeFactory extends ConfigurableNodeFactory<SummarizeRecipeNodeModel> {
	
	@Override
	public SummarizeRecipeNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		final PortType[] inPorts = new PortType[] { 
				ConfigPortObject.TYPE
		};
		final PortType[] outPorts = new PortType[] {
				BufferedDataTable.TYPE,
				ConfigPortObject.TYPE
		};
		
		return new SummarizeRecipeNodeModel(inPorts, outPorts);
	}
	
	@Override
	protected int getNrNodeViews() {
		return 0;
	}
	
	@Override
	public NodeView<SummarizeRecipeNodeModel> createNodeView(final int viewIndex, final SummarizeRecipeNodeModel nodeModel) {
		// getNrNodeViews reports zero views, so the framework has no valid index to request here.
		throw new UnsupportedOperationException();
	}
	
	@Override
	protected boolean hasDialog() {
		return true;
	}
	
	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new SummarizeRecipeNodeDialog();
	}

	@Override
	protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
	
}
