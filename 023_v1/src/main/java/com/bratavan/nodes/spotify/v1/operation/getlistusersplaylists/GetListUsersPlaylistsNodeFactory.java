/*
 * Registers the playlists node with KNIME. It supplies a model with one config-port input and two
 * outputs, one for the response table and one for the forwarded config, plus the options dialog
 * and no views. An empty ports configuration builder keeps this port layout fixed.
 */
package com.bratavan.nodes.spotify.v1.operation.getlistusersplaylists;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetListUsersPlaylists" Node.
 * Get a list of the playlists owned or followed by a Spotify user.
 *
 */
public class GetListUsersPlaylistsNodeFactory extends ConfigurableNodeFactory<GetListUsersPlaylistsNodeModel> {

    @Override
    public GetListUsersPlaylistsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The single input carries the server URL and the HTTP interceptors that the model reads
        // in execute.
        final PortType[] inPorts = {ConfigPortObject.TYPE};
        // The second output receives the input config object unchanged from execute.
        final PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetListUsersPlaylistsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetListUsersPlaylistsNodeModel> createNodeView(final int viewIndex,
                                                                   final GetListUsersPlaylistsNodeModel nodeModel) {
        // Never reached while getNrNodeViews returns 0.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetListUsersPlaylistsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
