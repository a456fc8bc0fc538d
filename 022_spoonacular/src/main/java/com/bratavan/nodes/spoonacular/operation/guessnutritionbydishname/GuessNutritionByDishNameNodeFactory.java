/*
 * Registers the nutrition-guess node with fixed ports: one config-port input and two outputs, the
 * response table followed by the config port. It builds the node model from those port types,
 * supplies the settings dialog, and declares no views.
 */
package com.bratavan.nodes.spoonacular.operation.guessnutritionbydishname;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GuessNutritionByDishNameNodeFactory
        extends ConfigurableNodeFactory<GuessNutritionByDishNameNodeModel> {

    @Override
    public GuessNutritionByDishNameNodeModel createNodeModel(
            NodeCreationConfiguration creationConfig) {
        // The config input carries the server URL and the client interceptors that the model reads
        // when it runs.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GuessNutritionByDishNameNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // No views are declared, so createNodeView below only throws.
        return 0;
    }

    @Override
    public NodeView<GuessNutritionByDishNameNodeModel> createNodeView(final int viewIndex, final GuessNutritionByDishNameNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(
            NodeCreationConfiguration creationConfig) {
        return new GuessNutritionByDishNameNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the user cannot add or remove ports, so the port arrays above
        // stay as they are.
        return Optional.empty();
    }

}
