/*
 * Creates the playlist-cover node with a fixed port layout: one config-port input, and two
 * outputs, a data table and the config object. The factory supplies the model and the dialog, and
 * no views. Because it supplies no ports-configuration builder, the layout cannot be changed.
 */
package com.bratavan.nodes.spotify.v1.operation.getplaylistcover;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for "GetPlaylistCover" Node.
 * Get the cover image associated with a playlist.
 *
 * @see GetPlaylistCoverNodeDialog
 * @see GetPlaylistCoverNodeModel
 *
 */
public class GetPlaylistCoverNodeFactory
        extends
            ConfigurableNodeFactory<GetPlaylistCoverNodeModel> {

    @Override
    public GetPlaylistCoverNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The single input carries the server configuration that the model reads its URL and
        // interceptors from.
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        // The second output carries the input config object on unchanged, so further nodes can use
        // it.
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetPlaylistCoverNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetPlaylistCoverNodeModel> createNodeView(final int viewIndex,
            final GetPlaylistCoverNodeModel nodeModel) {
        // Never reached in normal use, because getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetPlaylistCoverNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Returning empty means no dynamic port groups; the ports are always the ones built in
        // createNodeModel.
        return Optional.empty();
    }

}
