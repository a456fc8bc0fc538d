/*
 * Creates the ComputeIngredientAmount node with one configuration input port and two output ports,
 * a dialog, and no views. The model builds the request from the input's ConfigPortObjectSpec and
 * returns the response table plus the unchanged input configuration object. An empty ports
 * configuration builder means the port layout is fixed to the arrays given in createNodeModel.
 */
package com.bratavan.nodes.spoonacular.operation.computeingredientamount;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "ComputeIngredientAmount" Node.
 *
 */
public class ComputeIngredientAmountNodeFactory
        extends ConfigurableNodeFactory<ComputeIngredientAmountNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public ComputeIngredientAmountNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The model reads the server URL and HTTP interceptors from this input's spec.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // The second output passes the input configuration on so later nodes can reuse the same
        // connection settings.
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new ComputeIngredientAmountNodeModel(inPorts, outPorts);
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
    public NodeView<ComputeIngredientAmountNodeModel> createNodeView( final int viewIndex,
                    final ComputeIngredientAmountNodeModel nodeModel ) {
        // getNrNodeViews returns 0, so this should not be requested; it throws if it is.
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
    protected NodeDialogPane createNodeDialogPane( NodeCreationConfiguration creationConfig ) {
        // Each call returns a new dialog with its own settings object.
        return new ComputeIngredientAmountNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
