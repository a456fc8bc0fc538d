/*
 * Creates the follow-artists/users node with a fixed port layout, a settings dialog and no views.
 * It has one configuration port in, and a data table plus the same configuration port out. It also
 * builds no dynamic-port configurator, so the ports cannot be changed by the user.
 */
package com.bratavan.nodes.spotify.v1.operation.followartistsusers;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Spotify Follow Artists/Users" Node.
 * 
 *
 */
public class FollowArtistsUsersNodeFactory 
        extends ConfigurableNodeFactory<FollowArtistsUsersNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public FollowArtistsUsersNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
      
        // The single input is the configuration port; the model reads the server URL and
        // interceptors from its spec.
        final PortType[] inPorts = new PortType[] {
                 ConfigPortObject.TYPE
        };
      
        // Output 0 holds the response table, and output 1 passes the input configuration through
        // so that further nodes can reuse it.
        final PortType[] outPorts = new PortType[] {
                BufferedDataTable.TYPE, ConfigPortObject.TYPE
        };
      
        return new FollowArtistsUsersNodeModel(inPorts, outPorts);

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
    public NodeView<FollowArtistsUsersNodeModel> createNodeView(final int viewIndex,
            final FollowArtistsUsersNodeModel nodeModel) {
        // getNrNodeViews returns 0, so there is no valid view index and any request for a view
        // throws.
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
        return new FollowArtistsUsersNodeDialog();
    }

    /**
     * @return The configurator for matching ports of a dynamic port node.
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty Optional means the ports are fixed at the arrays given in createNodeModel.
        return Optional.empty();
    }
}
