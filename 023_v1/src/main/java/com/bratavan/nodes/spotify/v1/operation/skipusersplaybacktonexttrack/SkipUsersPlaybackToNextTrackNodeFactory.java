/*
 * Creates the node's model and dialog with a fixed port layout: one configuration input, and
 * outputs for the response table plus the same configuration passed along. The node has a dialog
 * but no views.
 */
package com.bratavan.nodes.spotify.v1.operation.skipusersplaybacktonexttrack;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Skip Users Playback To Next Track" Node.
 */
public class SkipUsersPlaybackToNextTrackNodeFactory
        extends ConfigurableNodeFactory<SkipUsersPlaybackToNextTrackNodeModel> {

    @Override
    public SkipUsersPlaybackToNextTrackNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Port order matters: the model reads the configuration from input 0 and returns the table
        // first, the configuration second.
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new SkipUsersPlaybackToNextTrackNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<SkipUsersPlaybackToNextTrackNodeModel> createNodeView(final int viewIndex,
            final SkipUsersPlaybackToNextTrackNodeModel nodeModel) {
        // Not reached while getNrNodeViews returns 0.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new SkipUsersPlaybackToNextTrackNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means users cannot add or remove ports, so the arrays in
        // createNodeModel are the only layout.
        return Optional.empty();
    }
}
