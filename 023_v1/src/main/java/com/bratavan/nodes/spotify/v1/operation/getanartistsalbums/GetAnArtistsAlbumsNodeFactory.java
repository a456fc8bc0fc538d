/*
 * Registers the node with KNIME. It has one input of the config port type, and two outputs: a data
 * table and the config port again. It has a dialog, has no views, and its ports are fixed.
 */
package com.bratavan.nodes.spotify.v1.operation.getanartistsalbums;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetAnArtistsAlbums" Node.
 */
public class GetAnArtistsAlbumsNodeFactory
        extends ConfigurableNodeFactory<GetAnArtistsAlbumsNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetAnArtistsAlbumsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// The model's execute reads the server URL and the HTTP interceptors from this input's
		// spec.
		final PortType[] inPorts = { ConfigPortObject.TYPE };
		// The second output hands the incoming config object on unchanged, so several request
		// nodes can be chained.
		final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetAnArtistsAlbumsNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<GetAnArtistsAlbumsNodeModel> createNodeView(final int viewIndex, final GetAnArtistsAlbumsNodeModel nodeModel) {
        // This is never reached, because getNrNodeViews returns 0.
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
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetAnArtistsAlbumsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty result means the port layout above is fixed and the user cannot add or remove
        // ports.
        return Optional.empty();
    }
}
