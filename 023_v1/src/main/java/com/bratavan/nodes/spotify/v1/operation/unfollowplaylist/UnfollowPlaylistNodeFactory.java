/*
 * Creates the node model with one configuration input port and two outputs: a table built from the
 * HTTP response, and the configuration passed through. The node has no views and has a dialog. It
 * offers no port configuration, so its ports stay as built here.
 */
package com.bratavan.nodes.spotify.v1.operation.unfollowplaylist;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Unfollow Playlist" Node.
 * Makes the current user unfollow a playlist.
 *
 */
public class UnfollowPlaylistNodeFactory 
        extends ConfigurableNodeFactory<UnfollowPlaylistNodeModel> {

    @Override
    public UnfollowPlaylistNodeModel createNodeModel(
            final NodeCreationConfiguration creationConfig) {
		// The input carries the configuration spec whose URL and interceptors the model uses for
		// the request.
		PortType[] inPorts = new PortType[] {
				ConfigPortObject.TYPE
		};

		// The order must match the array execute returns: response table first, configuration
		// second.
		PortType[] outPorts = new PortType[] { 
				BufferedDataTable.TYPE, 
				ConfigPortObject.TYPE 
		};
        return new UnfollowPlaylistNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<UnfollowPlaylistNodeModel> createNodeView(final int viewIndex,
            final UnfollowPlaylistNodeModel nodeModel) {
        // Every index is rejected, which matches the view count of 0 above.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new UnfollowPlaylistNodeDialog();
    }
    
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    	// An empty builder leaves the ports fixed as created in createNodeModel.
    	return Optional.empty();
    }
}
