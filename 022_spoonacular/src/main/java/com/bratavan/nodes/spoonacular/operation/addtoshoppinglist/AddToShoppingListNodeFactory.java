/*
 * Registers the node with the platform. It builds the model with one config-port input and two
 * outputs: a data table and the passed-through config port. It also supplies the options dialog
 * and declares no views and a fixed port layout.
 */
package com.bratavan.nodes.spoonacular.operation.addtoshoppinglist;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "AddToShoppingList" Node.
 */
public class AddToShoppingListNodeFactory extends ConfigurableNodeFactory<AddToShoppingListNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public AddToShoppingListNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {

        // The order here fixes the port indexes: the model reads inObjects[0] as the config port,
        // returns the table at output 0 and returns the config object at output 1.
        PortType[] inPorts = { ConfigPortObject.TYPE };
        PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };

        return new AddToShoppingListNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views declared, the framework has no view index to request from
        // createNodeView.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<AddToShoppingListNodeModel> createNodeView(final int viewIndex,
        final AddToShoppingListNodeModel nodeModel) {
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
        return new AddToShoppingListNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty result keeps the ports fixed to the arrays in createNodeModel, so users cannot
        // add or remove ports.
        return Optional.empty();
    }
}
