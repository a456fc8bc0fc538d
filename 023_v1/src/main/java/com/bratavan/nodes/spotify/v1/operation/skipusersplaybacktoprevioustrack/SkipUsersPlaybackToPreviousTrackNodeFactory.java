/*
 * Gives the framework this node's model and dialog. The node takes one config port in and puts out
 * a data table plus the same config port. It has no views and a fixed port layout.
 */
package com.bratavan.nodes.spotify.v1.operation.skipusersplaybacktoprevioustrack;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "SkipUsersPlaybackToPreviousTrack" Node.
 *
 */
public class SkipUsersPlaybackToPreviousTrackNodeFactory
        extends ConfigurableNodeFactory<SkipUsersPlaybackToPreviousTrackNodeModel> {

    @Override
    public SkipUsersPlaybackToPreviousTrackNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The config input supplies the connection. It comes back as the second output, since the
        // model's execute returns the input object unchanged so later nodes can chain on it.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };

        return new SkipUsersPlaybackToPreviousTrackNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<SkipUsersPlaybackToPreviousTrackNodeModel> createNodeView(final int viewIndex,
            final SkipUsersPlaybackToPreviousTrackNodeModel nodeModel) {
        // getNrNodeViews returns 0, so no view index is valid here.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new SkipUsersPlaybackToPreviousTrackNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // No ports configuration builder, so the arrays in createNodeModel are the only port
        // layout.
        return Optional.empty();
    }

}
