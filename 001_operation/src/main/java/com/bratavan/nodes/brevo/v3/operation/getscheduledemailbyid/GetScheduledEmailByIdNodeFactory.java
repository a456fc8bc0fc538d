/*
 * Creates the node's model and dialog. The model gets one configuration input port and two
 * outputs: a data table and the configuration passed on unchanged. The node has a dialog but no
 * views, and it returns no ports configuration builder.
 */
package com.bratavan.nodes.brevo.v3.operation.getscheduledemailbyid;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetScheduledEmailById" node.
 */
public class GetScheduledEmailByIdNodeFactory extends ConfigurableNodeFactory<GetScheduledEmailByIdNodeModel> {

    /**
     * Creates a new {@link GetScheduledEmailByIdNodeModel} instance.
     * {@inheritDoc}
     */
    @Override
    public GetScheduledEmailByIdNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The input carries the configuration that the model reads its server URL and interceptors
        // from.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
          // Output order must match the model's return array: response table first, then the
          // forwarded configuration.
          final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
    
        return new GetScheduledEmailByIdNodeModel(inPorts, outPorts);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        
        // With zero views declared, createNodeView is never expected to be called, so it only
        // throws.
        return 0;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<GetScheduledEmailByIdNodeModel> createNodeView(final int viewIndex, final GetScheduledEmailByIdNodeModel nodeModel) {
        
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
    
        return new GetScheduledEmailByIdNodeDialog();
    }
    
    /**
     * {@inheritDoc}
     */
     @Override
      protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Returning empty leaves the port layout fixed to the arrays built in createNodeModel.
        return Optional.empty();
    }
}
