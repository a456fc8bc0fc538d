/*
 * Creates the playlist-tracks node with one config-port input and two outputs, a data table and
 * the config port. It supplies the options dialog and no views. The ports are fixed, because no
 * ports-configuration builder is offered.
 */
package com.bratavan.nodes.spotify.v1.operation.getplayliststracks;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the Spotify request.
 */
@SuppressWarnings("nls")
public class GetPlaylistsTracksNodeFactory extends ConfigurableNodeFactory<GetPlaylistsTracksNodeModel> {

    @Override
    public GetPlaylistsTracksNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Inputs and outputs are declared here. The model branches on getNrInPorts, and with these
        // ports it always sees one input and returns both outputs.
        final PortType[] inPorts = { ConfigPortObject.TYPE };
        final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetPlaylistsTracksNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetPlaylistsTracksNodeModel> createNodeView(final int viewIndex,
        final GetPlaylistsTracksNodeModel nodeModel) {
        // Not reached by the framework, because getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetPlaylistsTracksNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty result means users cannot add or remove ports, so the arrays in createNodeModel
        // are final.
        return Optional.empty();
    }

}
