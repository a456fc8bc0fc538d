/*
 * Registers the volume node with KNIME. Each model gets one configuration input port and two
 * outputs, a data table and a configuration port. The node has a dialog but no views, and no ports
 * configuration builder is offered, so users cannot add or remove ports.
 */
package com.bratavan.nodes.spotify.v1.operation.setvolumeforusersplayback;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class SetVolumeForUsersPlaybackNodeFactory
        extends
            ConfigurableNodeFactory<SetVolumeForUsersPlaybackNodeModel> {

    @Override
    public SetVolumeForUsersPlaybackNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = {ConfigPortObject.TYPE};
        final PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new SetVolumeForUsersPlaybackNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<SetVolumeForUsersPlaybackNodeModel> createNodeView(final int viewIndex,
            final SetVolumeForUsersPlaybackNodeModel nodeModel) {
        // getNrNodeViews reports zero views, so no view index is valid here.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        // Builds a fresh dialog on each call; the creation configuration is not consulted.
        return new SetVolumeForUsersPlaybackNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
