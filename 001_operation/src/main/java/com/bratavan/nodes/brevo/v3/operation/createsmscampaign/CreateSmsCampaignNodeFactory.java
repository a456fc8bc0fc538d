/*
 * Builds the SMS campaign node from its model and dialog with a fixed port layout: one
 * configuration port in, and a data table plus that configuration port out. The node declares no
 * views but does supply a dialog. Its ports are not user-configurable, since no ports
 * configuration builder is given.
 */
package com.bratavan.nodes.brevo.v3.operation.createsmscampaign;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "CreateSmsCampaign" Node.
 *
 */
public class CreateSmsCampaignNodeFactory extends ConfigurableNodeFactory<CreateSmsCampaignNodeModel> {

    @Override
    public CreateSmsCampaignNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The model's execute and configure read this count through getNrInPorts; with one input,
        // they pass the incoming configuration object on as the second output.
        PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new CreateSmsCampaignNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<CreateSmsCampaignNodeModel> createNodeView(final int viewIndex,
        final CreateSmsCampaignNodeModel nodeModel) {
        // With zero views declared, this only throws.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new CreateSmsCampaignNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
