/*
 * Declares a node with one configuration input port and two outputs: a data table, then the
 * configuration passed on. The node is backed by GetWhatsAppConfigNodeModel and offers no dialog,
 * no views and no ports the user can change.
 */
package com.bratavan.nodes.brevo.v3.operation.getwhatsappconfig;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the GetWhatsAppConfig Node.
 * Get WhatsApp configuration
 *
 * <b>Path:</b> <code>/whatsappCampaigns/config</code>
 *
 */
public class GetWhatsAppConfigNodeFactory
        extends ConfigurableNodeFactory<GetWhatsAppConfigNodeModel> {

    @Override
    public GetWhatsAppConfigNodeModel createNodeModel(
            final NodeCreationConfiguration creationConfig)
    {
        // The single input carries the connection configuration, which the model reads its server
        // URL and client interceptors from.
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        // Order matters here because the model returns the response table first and the input
        // configuration second.
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetWhatsAppConfigNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetWhatsAppConfigNodeModel> createNodeView(final int viewIndex,
            final GetWhatsAppConfigNodeModel nodeModel)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        // No options are exposed, so the result format stays at its default unless it is loaded
        // from saved settings.
        return false;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(
            final NodeCreationConfiguration creationConfig)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder keeps the ports fixed at the ones set in createNodeModel.
        return Optional.empty();
    }
}
