/*
 * Registers the node with the framework. Every model it creates has one configuration input port
 * and two outputs: a data table and the passed-through configuration. It supplies the options
 * dialog and no views. Because no ports-configuration builder is returned, users cannot add or
 * remove ports, and the port layout set here is fixed.
 */
package com.bratavan.nodes.brevo.v3.operation.sendsmscampaignnow;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class SendSmsCampaignNowNodeFactory
    extends ConfigurableNodeFactory<SendSmsCampaignNowNodeModel> {

    @Override
    public SendSmsCampaignNowNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final var inTypes = new PortType[]{ConfigPortObject.TYPE};
        final var outTypes = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new SendSmsCampaignNowNodeModel(inTypes, outTypes);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views the framework has no view index to request, and createNodeView throws if
        // it is called anyway.
        return 0;
    }

    @Override
    public NodeView<SendSmsCampaignNowNodeModel> createNodeView(final int i, final SendSmsCampaignNowNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new SendSmsCampaignNowNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
