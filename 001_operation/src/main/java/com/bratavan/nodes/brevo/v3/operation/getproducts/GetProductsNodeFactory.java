/*
 * Registers the Get Products node: it builds a model with one ConfigPortObject input and two
 * outputs, a BufferedDataTable followed by a ConfigPortObject, and opens GetProductsNodeDialog for
 * configuration. The node declares no views, and createPortsConfigBuilder returns empty, so the
 * port layout is fixed.
 */
package com.bratavan.nodes.brevo.v3.operation.getproducts;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetProductsNode" Node.
 *
 */
public class GetProductsNodeFactory extends ConfigurableNodeFactory<GetProductsNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetProductsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {

        final PortType[] inPorts = { ConfigPortObject.TYPE };
        // Array order sets the model's port indices: output 0 is the table and output 1 the config
        // object.
        final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetProductsNodeModel(inPorts, outPorts);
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
    public NodeView<GetProductsNodeModel> createNodeView(final int viewIndex, final GetProductsNodeModel nodeModel) {

        // With zero views declared, no view index is valid, so any call is rejected.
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

        return new GetProductsNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {

        return Optional.empty();
    }
}
