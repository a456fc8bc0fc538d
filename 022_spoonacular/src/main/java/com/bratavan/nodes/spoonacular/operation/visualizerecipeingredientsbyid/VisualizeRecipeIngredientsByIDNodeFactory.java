/*
 * Creates the ingredient-widget node and attaches its options dialog. The node has a fixed layout
 * of one config input port and two outputs: the response table, and the same config object passed
 * on. It has no views.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipeingredientsbyid;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/** Visualize Recipe Ingredients by ID factory. */
public class VisualizeRecipeIngredientsByIDNodeFactory
    extends ConfigurableNodeFactory<VisualizeRecipeIngredientsByIDNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public VisualizeRecipeIngredientsByIDNodeModel createNodeModel(
            final NodeCreationConfiguration creationConfig) {
        // Port order has to match the model, whose execute and configure return the table first
        // and the config second.
        final PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[] {
            BufferedDataTable.TYPE,
            ConfigPortObject.TYPE};
        return new VisualizeRecipeIngredientsByIDNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views there is no valid view index, so createNodeView throws for any call.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<VisualizeRecipeIngredientsByIDNodeModel> createNodeView(final int viewIndex,
        final VisualizeRecipeIngredientsByIDNodeModel nodeModel) {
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
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new VisualizeRecipeIngredientsByIDNodeDialog();
    }

    @SuppressWarnings("javadoc")
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty result means the ports are not user-configurable, and the arrays built in
        // createNodeModel are used as they are.
        return Optional.empty();
    }
}
