/*
 * Declares a node with one config input port and two outputs, a table followed by the config, and
 * creates its model and options dialog. The node has no views and no optional port groups, so the
 * port layout is always the one built in createNodeModel.
 */
package com.bratavan.nodes.spotify.v1.operation.getanalbum;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetAnAlbum" Node.
 * Get Spotify catalog information for a single album.
 *
 */
public class GetAnAlbumNodeFactory extends ConfigurableNodeFactory<GetAnAlbumNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetAnAlbumNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        final PortType[] inPortTypes = new PortType[] { ConfigPortObject.TYPE };
        // The output order here must match execute, which returns the response table first and the
        // passed-through config object second.
        final PortType[] outPortTypes = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetAnAlbumNodeModel(inPortTypes, outPortTypes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // Zero views means the framework should not ask for one, which is why createNodeView only
        // throws.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<GetAnAlbumNodeModel> createNodeView(final int viewIndex, final GetAnAlbumNodeModel nodeModel) {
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
        return new GetAnAlbumNodeDialog();
    }

    /**
     * Return a new PortsConfigurationBuilder to define optional port groups.
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder keeps the ports fixed, with no ports a user can add or remove.
        return Optional.empty();
    }
}
