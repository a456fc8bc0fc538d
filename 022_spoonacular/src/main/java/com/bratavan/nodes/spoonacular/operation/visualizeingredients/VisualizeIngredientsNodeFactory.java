/*
 * Registers the VisualizeIngredients node with a fixed port layout: one config port object in, and
 * a data table plus a config port object out. No node views are offered. The dialog is always
 * available and is built without reference to the creation configuration.
 */
package com.bratavan.nodes.spoonacular.operation.visualizeingredients;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "VisualizeIngredients" Node.
 * Visualize Ingredients
 */
public class VisualizeIngredientsNodeFactory
        extends ConfigurableNodeFactory<VisualizeIngredientsNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public VisualizeIngredientsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The single input carries the server URL and HTTP interceptors that the model reads in
        // execute.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // The output order must match the arrays that configure and execute return: the response
        // table first, then the passed-through config.
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };

        return new VisualizeIngredientsNodeModel(inPorts, outPorts);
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
    public NodeView<VisualizeIngredientsNodeModel> createNodeView(final int viewIndex,
            final VisualizeIngredientsNodeModel nodeModel) {
        // Never reached, because getNrNodeViews reports zero views.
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
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new VisualizeIngredientsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // With no ports configuration builder, users cannot add or remove ports, so the arrays
        // above are always used as given.
        return Optional.empty();
    }
}
