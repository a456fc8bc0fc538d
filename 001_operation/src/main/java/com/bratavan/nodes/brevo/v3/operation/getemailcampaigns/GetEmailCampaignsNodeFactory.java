/*
 * Registers the campaign-listing node with one configuration port in and two ports out, a data
 * table and a configuration port. It has no views and uses GetEmailCampaignsNodeDialog as its
 * dialog. createNodeModel builds fixed port arrays on each call and passes them to the model, and
 * the user cannot change the ports because createPortsConfigBuilder returns empty.
 */
package com.bratavan.nodes.brevo.v3.operation.getemailcampaigns;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetEmailCampaignsNodeFactory extends ConfigurableNodeFactory<GetEmailCampaignsNodeModel> {

    @Override
    public GetEmailCampaignsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = new PortType[]{ ConfigPortObject.TYPE };
        // Output order matters: index 0 is the table, index 1 passes on a configuration port.
        PortType[] outPorts = new PortType[]{ BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetEmailCampaignsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetEmailCampaignsNodeModel> createNodeView(final int viewIndex, final GetEmailCampaignsNodeModel nodeModel) {
        // No view index is valid while getNrNodeViews returns 0.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetEmailCampaignsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the ports stay exactly as createNodeModel declares them.
        return Optional.empty();
    }
}
