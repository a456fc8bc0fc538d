/*
 * Creates the seek node's model with one config input port and two outputs, a data table and the
 * passed-through config, and supplies its dialog; the node has no views and no user-configurable
 * ports.
 */
package com.bratavan.nodes.spotify.v1.operation.seektopositionincurrentlyplayingtrack;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/** Seek to position in currently playing track Node Factory. */
public class SeekToPositionInCurrentlyPlayingTrackNodeFactory
        extends ConfigurableNodeFactory<SeekToPositionInCurrentlyPlayingTrackNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public SeekToPositionInCurrentlyPlayingTrackNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = {ConfigPortObject.TYPE};
        // The order matters: the model returns the response table first and the incoming config
        // object second.
        final PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};

        return new SeekToPositionInCurrentlyPlayingTrackNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<SeekToPositionInCurrentlyPlayingTrackNodeModel> createNodeView(final int viewIndex,
            final SeekToPositionInCurrentlyPlayingTrackNodeModel nodeModel) {
        // getNrNodeViews returns 0, so the framework has no view index to request.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new SeekToPositionInCurrentlyPlayingTrackNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder leaves the port layout fixed to the arrays built in createNodeModel.
        return Optional.empty();
    }
}
