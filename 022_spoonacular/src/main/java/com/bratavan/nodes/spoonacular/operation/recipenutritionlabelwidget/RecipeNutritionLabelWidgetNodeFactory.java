/*
 * Registers the nutrition label node with KNIME: one ConfigPortObject input, a BufferedDataTable
 * and a ConfigPortObject as outputs, the options dialog, and no views. The port arrays fixed here
 * are the ones the model's execute and configure rely on.
 */
package com.bratavan.nodes.spoonacular.operation.recipenutritionlabelwidget;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RecipeNutritionLabelWidgetNodeFactory extends ConfigurableNodeFactory<RecipeNutritionLabelWidgetNodeModel> {

    @Override
    public RecipeNutritionLabelWidgetNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The input config supplies the server URL and interceptors; the second output hands that
        // same config on so later nodes can use it.
        PortType[] inPorts = {ConfigPortObject.TYPE};
        PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new RecipeNutritionLabelWidgetNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * Not reached while getNrNodeViews returns 0.
     */
    @Override
    public NodeView<RecipeNutritionLabelWidgetNodeModel> createNodeView(final int viewIndex,
                                                                        final RecipeNutritionLabelWidgetNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new RecipeNutritionLabelWidgetNodeDialog();
    }

    /**
     * Empty means the user cannot change the port layout, so the arrays in createNodeModel are
     * always the ones used.
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
