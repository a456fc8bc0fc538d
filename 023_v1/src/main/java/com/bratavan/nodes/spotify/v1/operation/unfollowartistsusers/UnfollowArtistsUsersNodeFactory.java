/*
 * Creates a node that takes one configuration port and yields a result table plus that same
 * configuration port, and opens a fresh options dialog for editing its settings. It offers no
 * views and no user-configurable ports, so the port layout is fixed by createNodeModel.
 */
package com.bratavan.nodes.spotify.v1.operation.unfollowartistsusers;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Operation" Node.
 *
 * @see UnfollowArtistsUsersNodeModel
 */
public class UnfollowArtistsUsersNodeFactory extends ConfigurableNodeFactory<UnfollowArtistsUsersNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public UnfollowArtistsUsersNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The single input carries the server configuration that the model reads in execute.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // The order here must match the array execute returns: the table first, then the
        // configuration passed through.
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new UnfollowArtistsUsersNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views the framework never calls createNodeView, so its exception is not
        // reached.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<UnfollowArtistsUsersNodeModel> createNodeView(final int viewIndex,
            final UnfollowArtistsUsersNodeModel nodeModel) {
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
        return new UnfollowArtistsUsersNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder keeps the ports fixed instead of letting users add or remove them.
        return Optional.empty();
    }
}
