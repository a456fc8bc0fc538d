/*
 * Registers the node with a fixed port layout: one configuration input, plus a data table output
 * and a configuration output. The node has a dialog but no views, and it offers no port
 * configuration builder, so users cannot add or remove ports.
 */
package com.bratavan.nodes.brevo.v3.operation.getwhatsappcampaign;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetWhatsAppCampaignNodeFactory extends ConfigurableNodeFactory<GetWhatsAppCampaignNodeModel> {

    @Override
    public GetWhatsAppCampaignNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Every model is built with these exact port arrays, so the model always sees one input
        // port.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
         
        return new GetWhatsAppCampaignNodeModel(inPorts, outPorts); 
    }

    @Override
    protected int getNrNodeViews() {
        return 0; 
    }

    @Override
    public NodeView<GetWhatsAppCampaignNodeModel> createNodeView(int viewIndex, GetWhatsAppCampaignNodeModel nodeModel) {
        // This is never reached in normal use, because getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true; 
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetWhatsAppCampaignNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty(); 
    }
      
}
