/*
 * Wires the delete-campaign node together for the node framework. It fixes the ports, creates the
 * model with them, supplies a settings dialog, and declares that the node has no views and no
 * configurable ports.
 */
package com.bratavan.nodes.brevo.v3.operation.deletewhatsappcampaign;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "DeleteWhatsAppCampaign" Node.
 * Delete a WhatsApp campaign Id
 *
 */
public class DeleteWhatsAppCampaignNodeFactory
        extends ConfigurableNodeFactory<DeleteWhatsAppCampaignNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public DeleteWhatsAppCampaignNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // There is one config input and there are two outputs, the response table and the
        // passed-through config. The model's configure and execute return their arrays in this
        // same order.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new DeleteWhatsAppCampaignNodeModel(inPorts, outPorts);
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
    public NodeView<DeleteWhatsAppCampaignNodeModel> createNodeView(final int viewIndex,
            final DeleteWhatsAppCampaignNodeModel nodeModel) {
        // With getNrNodeViews returning 0 there is no view to build, so any request is rejected.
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
        // A new dialog is created on each call, and it takes its values from the stored node
        // settings rather than from the creation configuration.
        return new DeleteWhatsAppCampaignNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // no configurable ports
        return Optional.empty();
    }

}
