/*
 * Creates the node that posts a new team. It has one input port carrying the connection
 * configuration and two outputs: the response table and that configuration passed on. The node has
 * a settings dialog, no views and a fixed port layout.
 */
package com.bratavan.nodes.sentry.v0.operation.createanewteam;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class CreateANewTeamNodeFactory extends ConfigurableNodeFactory<CreateANewTeamNodeModel> {

    @Override
    public CreateANewTeamNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new CreateANewTeamNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<CreateANewTeamNodeModel> createNodeView(final int viewIndex, final CreateANewTeamNodeModel nodeModel) {
        // No views exist because getNrNodeViews returns 0, so this is not expected to be called.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new CreateANewTeamNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // The empty result keeps the ports fixed to those built in createNodeModel.
        return Optional.empty();
    }

}
