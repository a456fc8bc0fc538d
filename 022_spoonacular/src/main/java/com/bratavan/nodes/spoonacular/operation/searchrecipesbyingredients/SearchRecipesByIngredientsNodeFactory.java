/*
 * Registers the recipe search by ingredients node: it creates the model with one configuration
 * input port and two outputs, a response table and the passed-through configuration, plus its
 * Swing dialog and no views.
 */
package com.bratavan.nodes.spoonacular.operation.searchrecipesbyingredients;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "SearchRecipesByIngredients" Node.
 */
public class SearchRecipesByIngredientsNodeFactory
    extends ConfigurableNodeFactory<SearchRecipesByIngredientsNodeModel> {

    @Override
    public SearchRecipesByIngredientsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The port layout is fixed, since createPortsConfigBuilder returns empty and users cannot
        // add or remove ports.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new SearchRecipesByIngredientsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<SearchRecipesByIngredientsNodeModel> createNodeView(final int viewIndex,
        final SearchRecipesByIngredientsNodeModel nodeModel) {
        // Not expected to be called, since getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        // Each call gets a new dialog with its own settings copy.
        return new SearchRecipesByIngredientsNodeDialog();
    }

    @Override
    protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
