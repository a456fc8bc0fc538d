/*
 * Defines a KNIME node that searches recipes by nutrient limits, with a fixed port layout: one
 * ConfigPortObject input, and an output of a data table plus the same ConfigPortObject. The
 * framework calls createNodeModel and createNodeDialogPane, and this class wires the model to its
 * dialog.
 */
package com.bratavan.nodes.spoonacular.operation.searchrecipesbynutrients;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class SearchRecipesByNutrientsNodeFactory extends ConfigurableNodeFactory<SearchRecipesByNutrientsNodeModel> {

    @Override
    public SearchRecipesByNutrientsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The port arrays are passed to the model's constructor and fix the port counts that the
        // model's execute and configure rely on.
        final PortType[] inPorts = { ConfigPortObject.TYPE };
        final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new SearchRecipesByNutrientsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<SearchRecipesByNutrientsNodeModel> createNodeView(final int viewIndex, final SearchRecipesByNutrientsNodeModel nodeModel) {
        // The framework does not call this while getNrNodeViews returns 0.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new SearchRecipesByNutrientsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the user cannot add or remove ports.
        return Optional.empty();
    }

}
