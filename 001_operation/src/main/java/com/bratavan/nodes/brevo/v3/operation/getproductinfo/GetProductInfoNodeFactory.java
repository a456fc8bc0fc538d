/*
 * Tells the node framework how to create the product-info node: a model with one config input port
 * and two outputs (the response table, then the config object), plus the options dialog and no
 * views.
 */
package com.bratavan.nodes.brevo.v3.operation.getproductinfo;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetProductInfo" Node.
 */
public class GetProductInfoNodeFactory extends ConfigurableNodeFactory<GetProductInfoNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetProductInfoNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The port arrays are fixed here and do not depend on creationConfig, because
        // createPortsConfigBuilder supplies no configurable ports.
        PortType[] inPorts = {ConfigPortObject.TYPE};
        PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetProductInfoNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views, createNodeView is not expected to be called, and it throws if it is.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<GetProductInfoNodeModel> createNodeView(final int viewIndex, final GetProductInfoNodeModel nodeModel) {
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
        return new GetProductInfoNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
