/*
 * Wires the price-breakdown node into KNIME by creating its model, its settings dialog and no
 * views. The node has a fixed port layout, built here rather than through a ports configuration
 * builder. It takes one configuration input and produces two outputs: the response table and the
 * configuration, passed on unchanged.
 */
package com.bratavan.nodes.spoonacular.operation.visualizepricebreakdown;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "VisualizePriceBreakdown" Node.
 * Determine the estimated price breakdown of a recipe. You can get the list of ingredients from the Parse Ingredients endpoint.
 *
 */
public class VisualizePriceBreakdownNodeFactory 
        extends ConfigurableNodeFactory<VisualizePriceBreakdownNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public VisualizePriceBreakdownNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The node model relies on this order: output 0 is always the response table, and output 1
        // repeats the configuration received on input 0.
        PortType[] inPorts = { ConfigPortObject.TYPE };
        PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new VisualizePriceBreakdownNodeModel(inPorts, outPorts);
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
    public NodeView<VisualizePriceBreakdownNodeModel> createNodeView(final int viewIndex,
            final VisualizePriceBreakdownNodeModel nodeModel) {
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
        return new VisualizePriceBreakdownNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the ports cannot be added or removed by the user, so
        // createNodeModel's arrays are the only layout.
        return Optional.empty();
    }

}
