/*
 * Registers the node with a fixed port layout: one config-port input, and a table plus a config
 * port as outputs. It provides a dialog but no views. Because the ports builder is empty, users
 * cannot add or remove ports.
 */
package com.bratavan.nodes.brevo.v3.operation.updatesmscampaign;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class UpdateSmsCampaignNodeFactory extends ConfigurableNodeFactory<UpdateSmsCampaignNodeModel> {

    @Override
    public UpdateSmsCampaignNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The single input carries the server configuration. The outputs are the response table
        // and the passed-through configuration.
        PortType[] inPorts = { ConfigPortObject.TYPE };
        PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new UpdateSmsCampaignNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views declared, createNodeView is not expected to be reached.
        return 0;
    }

    @Override
    public NodeView<UpdateSmsCampaignNodeModel> createNodeView(final int viewIndex,
            final UpdateSmsCampaignNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new UpdateSmsCampaignNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty Optional means there is no dynamic port configuration.
        return Optional.empty();
    }
}
