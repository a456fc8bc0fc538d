/*
 * Registers the playlist-change node with the node framework. It creates the model with one
 * configuration input port and two outputs, a data table followed by the configuration object. It
 * supplies the options dialog, offers no views and no configurable ports.
 */
package com.bratavan.nodes.spotify.v1.operation.changeplaylistdetails;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Spotify" Node.
 */
public class ChangePlaylistDetailsNodeFactory
        extends ConfigurableNodeFactory<ChangePlaylistDetailsNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public ChangePlaylistDetailsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Only one input port is declared here, so the model's zero-input branches do not apply to
        // nodes built by this factory.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // The order of the output ports matters: the model returns the response table at index 0
        // and passes the incoming configuration through at index 1.
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new ChangePlaylistDetailsNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views declared, createNodeView should never be called; if it is, it throws.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<ChangePlaylistDetailsNodeModel> createNodeView(final int viewIndex,
            final ChangePlaylistDetailsNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hasDialog() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new ChangePlaylistDetailsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty Optional means the port layout fixed in createNodeModel cannot be changed by
        // the user.
        return Optional.empty();
    }
}
