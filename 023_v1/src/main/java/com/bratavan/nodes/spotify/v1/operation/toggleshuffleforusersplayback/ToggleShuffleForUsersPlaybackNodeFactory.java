/*
 * Declares the node: one config input port, two outputs (a data table and a config port), a
 * dialog, no views, and a fixed port layout. createNodeModel passes the port types to the model,
 * and createNodeDialogPane returns a new dialog each time it is called.
 */
package com.bratavan.nodes.spotify.v1.operation.toggleshuffleforusersplayback;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * The node factory of the Toggle Shuffle For User's Playback node.
 *
 */
public class ToggleShuffleForUsersPlaybackNodeFactory extends ConfigurableNodeFactory<ToggleShuffleForUsersPlaybackNodeModel> {

    @Override
    public ToggleShuffleForUsersPlaybackNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        // The output order matters: the model returns the response table first and the incoming
        // config second.
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new ToggleShuffleForUsersPlaybackNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views, createNodeView is not expected to be called, so it just throws.
        return 0;
    }

    @Override
    public NodeView<ToggleShuffleForUsersPlaybackNodeModel> createNodeView(int viewIndex, ToggleShuffleForUsersPlaybackNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new ToggleShuffleForUsersPlaybackNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the user cannot add or remove ports.
        return Optional.empty();
    }
}
