/*
 * Creates the model and dialog for the remove-tracks node with a fixed port layout: one
 * configuration input and two outputs. The outputs are the response table and the configuration
 * passed on unchanged. No views are offered and the ports cannot be reconfigured.
 */
package com.bratavan.nodes.spotify.v1.operation.removetracksplaylist;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "RemoveTracksPlaylist" operation node of
 * the "Spotify" Web API REST service.
 *
 */
public class RemoveTracksPlaylistNodeFactory
        extends ConfigurableNodeFactory<RemoveTracksPlaylistNodeModel> {

    @Override
    public RemoveTracksPlaylistNodeModel createNodeModel(
            final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = {ConfigPortObject.TYPE};

        // The model's execute and configure return their results in this order, table first and
        // configuration second.
        final PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};

        return new RemoveTracksPlaylistNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<RemoveTracksPlaylistNodeModel> createNodeView(final int viewIndex,
            final RemoveTracksPlaylistNodeModel nodeModel) {
        // Never reached, since getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new RemoveTracksPlaylistNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder leaves the ports fixed to the arrays in createNodeModel.
        return Optional.empty();
    }
}
