/*
 * Registers the autocomplete node with KNIME using fixed ports: one config port in, and a data
 * table plus the same config port type out. It builds the model from those port arrays, creates a
 * fresh dialog on request, and declares no views.
 */
package com.bratavan.nodes.spoonacular.operation.autocompleteingredientsearch;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "AutocompleteIngredientSearch" Node.
 *
 */
public class AutocompleteIngredientSearchNodeFactory
        extends ConfigurableNodeFactory<AutocompleteIngredientSearchNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public AutocompleteIngredientSearchNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The order matters: the model reads the config spec from index 0 and returns the table
        // first and the config second, matching outPorts.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new AutocompleteIngredientSearchNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views declared, createNodeView is not expected to be reached, and it throws if
        // it is.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<AutocompleteIngredientSearchNodeModel> createNodeView(final int viewIndex,
            final AutocompleteIngredientSearchNodeModel nodeModel) {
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
        return new AutocompleteIngredientSearchNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Returning empty means users cannot add or remove ports, so the arrays built in
        // createNodeModel stay fixed.
        return Optional.empty();
    }
}
