/*
 * Tells the KNIME framework how to build this node: a model with one configuration in-port and two
 * out-ports, a data table and the incoming configuration, plus the options dialog and no views.
 * The port layout is fixed because no ports configuration builder is offered.
 */
package com.bratavan.nodes.brevo.v3.operation.updatesmscampaignstatus;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class UpdateSmsCampaignStatusNodeFactory extends ConfigurableNodeFactory<UpdateSmsCampaignStatusNodeModel> {

    @Override
    public UpdateSmsCampaignStatusNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        var inPorts = new PortType[] { ConfigPortObject.TYPE };
        // Out-port order matters: the model returns the response table at index 0 and passes the
        // input configuration through at index 1.
        var outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new UpdateSmsCampaignStatusNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<UpdateSmsCampaignStatusNodeModel> createNodeView(int viewIndex,
            UpdateSmsCampaignStatusNodeModel nodeModel) {
        // getNrNodeViews returns 0, so there is no valid view index to serve here.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new UpdateSmsCampaignStatusNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
