/*
 * Creates the model and dialog for the payment request node with fixed ports: one configuration
 * port in, and a data table plus a configuration port out. The node has no views, so
 * createNodeView throws if called. The empty ports builder leaves the port layout unchangeable by
 * users.
 */
package com.bratavan.nodes.brevo.v3.operation.createpaymentrequest;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Node factory of the "CreatePaymentRequest" node.
 */
public class CreatePaymentRequestNodeFactory extends ConfigurableNodeFactory<CreatePaymentRequestNodeModel> {
    
    /**
     * {@inheritDoc}
     */
    @Override
    public CreatePaymentRequestNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Output order matters: the model returns the response table first and the passed-through
        // configuration object second, matching these types.
        final PortType[] inPorts = { ConfigPortObject.TYPE };
        final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new CreatePaymentRequestNodeModel(inPorts, outPorts);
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
    public NodeView<CreatePaymentRequestNodeModel> createNodeView(final int viewIndex,
            final CreatePaymentRequestNodeModel nodeModel) {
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
        // Each dialog built here holds its own settings copy, separate from the one inside the
        // model.
        return new CreatePaymentRequestNodeDialog();
    }
    
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
