/*
 * Tells the framework how to build the price breakdown image node: one configuration port in, a
 * data table plus the configuration port out, a model wired to those ports, the options dialog,
 * and no views. Port counts are fixed here because no ports configuration builder is offered.
 */
package com.bratavan.nodes.spoonacular.operation.pricebreakdownbyidimage;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the price breakdown by ID image node.
 * 
 */
public class PriceBreakdownByIDImageNodeFactory extends ConfigurableNodeFactory<PriceBreakdownByIDImageNodeModel> {


    /**
     * {@inheritDoc}
     */
    @Override
    public PriceBreakdownByIDImageNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
    	// The model forwards its input port object to the second output, so the input and output
    	// arrays must keep this order.
    	PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
    	PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new PriceBreakdownByIDImageNodeModel(inPorts, outPorts);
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
    public NodeView<PriceBreakdownByIDImageNodeModel> createNodeView(final int viewIndex,
            final PriceBreakdownByIDImageNodeModel nodeModel) {
    	// getNrNodeViews returns 0, so there is no valid view index to serve.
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
        return new PriceBreakdownByIDImageNodeDialog();
    }

    /**
     * ports config builder
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the user cannot add or remove ports, and the arrays in
        // createNodeModel are the only layout.
        return Optional.empty();
    }
}
