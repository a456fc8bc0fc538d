/*
 * Registers the node: the model gets one configuration input port and two outputs, a data table
 * and the passed-through configuration. The factory also supplies the options dialog and declares
 * no views and no configurable ports.
 */
package com.bratavan.nodes.sentry.v0.operation.provisionanewteam;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Provision a New Team
 */
@SuppressWarnings("javadoc")
public class ProvisionANewTeamNodeFactory extends ConfigurableNodeFactory<ProvisionANewTeamNodeModel> {

    @Override
    public ProvisionANewTeamNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The order of outPorts must match the arrays the model returns, with the table at index 0
        // and the configuration at index 1.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new ProvisionANewTeamNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * Since getNrNodeViews returns 0 there is no valid view index, so any request throws.
     */
    @Override
    public NodeView<ProvisionANewTeamNodeModel> createNodeView(final int viewIndex, final ProvisionANewTeamNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new ProvisionANewTeamNodeDialog();
    }

    /**
     * An empty result fixes the port layout to the arrays built in createNodeModel.
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
