/*
 * Registers the node with KNIME. It has a model with one configuration input port and two outputs:
 * the response table and the passed-through configuration. It also provides an options dialog and
 * offers no views.
 */
package com.bratavan.nodes.spoonacular.operation.createrecipecardget;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Factory for the "Create Recipe Card" node.
 */
public class CreateRecipeCardGetNodeFactory extends ConfigurableNodeFactory<CreateRecipeCardGetNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public CreateRecipeCardGetNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // execute and configure return their outputs in this same order.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new CreateRecipeCardGetNodeModel(inPorts, outPorts);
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
    public NodeView<CreateRecipeCardGetNodeModel> createNodeView(final int viewIndex,
        final CreateRecipeCardGetNodeModel nodeModel) {
        // Views are not offered, since getNrNodeViews reports 0.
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
        return new CreateRecipeCardGetNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the port layout is fixed: createNodeModel builds the same ports
        // whatever creationConfig holds.
        return Optional.empty();
    }
}
