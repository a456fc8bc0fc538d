/*
 * A KNIME factory that connects the update-WhatsApp-campaign model and dialog and fixes the node's
 * ports. It has one configuration input and two outputs: the response table and the configuration
 * passed through. The node offers a dialog but no views.
 */
package com.bratavan.nodes.brevo.v3.operation.updatewhatsappcampaign;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class UpdateWhatsAppCampaignNodeFactory extends ConfigurableNodeFactory<UpdateWhatsAppCampaignNodeModel> {
    @Override
    public UpdateWhatsAppCampaignNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // A single input of the configuration port type supplies the server URL and any request
        // interceptors to the model.
        var inPorts = new PortType[] {
            ConfigPortObject.TYPE
        };

        // The order matters: the model returns the response table first and the unchanged input
        // configuration second.
        var outPorts = new PortType[] {
            BufferedDataTable.TYPE,
            ConfigPortObject.TYPE
        };

        return new UpdateWhatsAppCampaignNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // No views are declared, so the framework never calls createNodeView.
        return 0;
    }

    @Override
    public NodeView<UpdateWhatsAppCampaignNodeModel> createNodeView(int viewIndex, UpdateWhatsAppCampaignNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new UpdateWhatsAppCampaignNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // No ports configuration builder is given, so users cannot add or remove ports and the
        // arrays above stay fixed.
        return Optional.empty();
    }
}
