/*
 * Registers the node with fixed ports: one configuration input, and a table plus a configuration
 * as output. It creates the model and the options dialog and offers no views.
 */
package com.bratavan.nodes.spoonacular.operation.generateshoppinglist;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Generate Shopping List" Node.
 *
 */
public class GenerateShoppingListNodeFactory 
        extends ConfigurableNodeFactory<GenerateShoppingListNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GenerateShoppingListNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The ports are fixed regardless of creationConfig: one configuration input, then outputs
        // for the response table and the passed-through configuration, in the order that execute
        // and configure return them.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GenerateShoppingListNodeModel(inPorts, outPorts);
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
    public NodeView<GenerateShoppingListNodeModel> createNodeView(final int viewIndex,
            final GenerateShoppingListNodeModel nodeModel) {
        // getNrNodeViews reports zero views, so the framework has no valid index to ask for; a
        // call here throws anyway.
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
        return new GenerateShoppingListNodeDialog();
    }
    
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the user cannot add or remove ports, so the layout set in
        // createNodeModel stays fixed.
        return Optional.empty();
    }
}
