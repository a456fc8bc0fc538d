/*
 * Registers the node with a fixed port layout: one config port in, and a table plus a config port
 * out. It declares a dialog and no views, and both the model and the dialog are created without
 * reading `creationConfig`.
 */
package com.bratavan.nodes.brevo.v3.operation.deletesmscampaign;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class DeleteSmsCampaignNodeFactory extends ConfigurableNodeFactory<DeleteSmsCampaignNodeModel> {

    @Override
    public DeleteSmsCampaignNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // The response table comes first, followed by the config port that the model passes
        // through.
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new DeleteSmsCampaignNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<DeleteSmsCampaignNodeModel> createNodeView(int viewIndex, DeleteSmsCampaignNodeModel nodeModel) {
        // Throws for any index, because zero views are declared.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new DeleteSmsCampaignNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the ports are not user-configurable.
        return Optional.empty();
    }
}
