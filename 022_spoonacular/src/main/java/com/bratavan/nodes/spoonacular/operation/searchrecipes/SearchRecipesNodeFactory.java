/*
 * Builds the node for the recipe search request: a model with one config input port and two
 * outputs, a table and the config object passed on, plus a settings dialog and no views. The port
 * layout is fixed in this class, because no ports configuration builder is offered.
 */
package com.bratavan.nodes.spoonacular.operation.searchrecipes;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "SearchRecipes" Node.
 * Search recipes quickly using various recipe parameters such as diet, intolerances, etc.
 *
 */
public class SearchRecipesNodeFactory extends ConfigurableNodeFactory<SearchRecipesNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public SearchRecipesNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Port 0 carries the config object whose spec gives the model its server URL and request
        // interceptors.
        PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE };
        // The order matters: the model returns the response table at index 0 and the unchanged
        // input config at index 1.
        PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new SearchRecipesNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<SearchRecipesNodeModel> createNodeView(final int viewIndex, final SearchRecipesNodeModel nodeModel) {
        // This is not reached in normal use, because getNrNodeViews reports zero views.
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
        return new SearchRecipesNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty result means the node has no ports configuration, so the arrays in
        // createNodeModel are the only port layout.
        return Optional.empty();
    }
}
