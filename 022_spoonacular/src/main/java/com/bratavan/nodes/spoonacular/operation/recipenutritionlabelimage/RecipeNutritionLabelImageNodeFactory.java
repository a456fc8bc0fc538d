/*
 * Registers the node with the KNIME framework. It has one configuration input port and two
 * outputs: the response table and the configuration passed through unchanged. It has no views,
 * always offers the options dialog, and uses a fixed port layout.
 */
package com.bratavan.nodes.spoonacular.operation.recipenutritionlabelimage;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "RecipeNutritionLabelImage" Node.
 */
public class RecipeNutritionLabelImageNodeFactory 
        extends ConfigurableNodeFactory<RecipeNutritionLabelImageNodeModel> {

    @Override
    public RecipeNutritionLabelImageNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts, outPorts;
        
        inPorts = new PortType[] { ConfigPortObject.TYPE };
        // Output order matters: the model returns the response table first and the incoming
        // configuration object second.
        outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        
        return new RecipeNutritionLabelImageNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<RecipeNutritionLabelImageNodeModel> createNodeView(
            final int viewIndex,
            final RecipeNutritionLabelImageNodeModel nodeModel) {
        // getNrNodeViews returns 0, so the framework does not request a view and this path is not
        // reached in normal use.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new RecipeNutritionLabelImageNodeDialog();
    }
    
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means users cannot add or remove ports, so the model is always built
        // with the arrays above.
        return Optional.empty();
    }
}
