/*
 * Tells KNIME how to build the delete-from-shopping-list node. It has one connection-config input
 * port and two outputs: a table and the config port. It also uses the options dialog and has no
 * views; the port layout is fixed.
 */
package com.bratavan.nodes.spoonacular.operation.deletefromshoppinglist;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "DeleteFromShoppingList" Node.
 *
 */
public class DeleteFromShoppingListNodeFactory extends ConfigurableNodeFactory<DeleteFromShoppingListNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public DeleteFromShoppingListNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = { ConfigPortObject.TYPE };
        // The second output is the config input passed on unchanged, so later nodes can reuse the
        // same connection settings.
        final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        
        return new DeleteFromShoppingListNodeModel(inPorts, outPorts);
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
    public NodeView<DeleteFromShoppingListNodeModel> createNodeView(final int viewIndex, final DeleteFromShoppingListNodeModel nodeModel) {
        // No views are declared, so any request for one fails.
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
        return new DeleteFromShoppingListNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // No ports-configuration builder, so users cannot add or remove ports.
        return Optional.empty();
    }

}
