/*
 * Registers the node with KNIME using a fixed port layout: one configuration input, and two
 * outputs, the response table followed by the configuration. It also supplies the options dialog
 * and declares no views.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipenutrition;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class VisualizeRecipeNutritionNodeFactory extends ConfigurableNodeFactory<VisualizeRecipeNutritionNodeModel> {

    @Override
    public VisualizeRecipeNutritionNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The ports are fixed here rather than through createPortsConfigBuilder, which returns
        // empty, so every model this factory creates has exactly one input port.
        final var inPorts = new PortType[] { ConfigPortObject.TYPE };
        final var outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new VisualizeRecipeNutritionNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * getNrNodeViews reports zero views, so no view is requested under normal use, and any call
     * here throws.
     */
    @Override
    public NodeView<VisualizeRecipeNutritionNodeModel> createNodeView(int viewIndex, VisualizeRecipeNutritionNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new VisualizeRecipeNutritionNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
