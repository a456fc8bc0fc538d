/*
 * Wires the node together for the framework. It creates the model with one configuration-port
 * input and two outputs, a response table followed by the passed-through configuration, and
 * supplies the dialog; the node has no views and a fixed port layout.
 */
package com.bratavan.nodes.brevo.v3.operation.sendemailcampaignnow;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "SendEmailCampaignNow" &rarr;
 * 'Send existing Email campaign.' Node.
 * Send existing Email campaign.
 * 
 */
public class SendEmailCampaignNowNodeFactory extends ConfigurableNodeFactory<SendEmailCampaignNowNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public SendEmailCampaignNowNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Port order matters: the model reads the configuration from input 0, returns the table at
        // output 0, and returns the unchanged input configuration at output 1.
        final PortType[] inPorts = { ConfigPortObject.TYPE };
        final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new SendEmailCampaignNowNodeModel(inPorts, outPorts);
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
    public NodeView<SendEmailCampaignNowNodeModel> createNodeView(final int viewIndex,
            final SendEmailCampaignNowNodeModel nodeModel) {
        // With zero views declared there is no valid view index to create.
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
        return new SendEmailCampaignNowNodeDialog();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder keeps the ports exactly as declared in createNodeModel.
        return Optional.empty();
    }
}
