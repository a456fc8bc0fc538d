/*
 * Registers the album tracks node: it creates the model with one config port input and two
 * outputs, a data table followed by the passed-through config, and supplies the options dialog.
 * The node declares no views, and createPortsConfigBuilder returns empty, so the port layout stays
 * fixed.
 */
package com.bratavan.nodes.spotify.v1.operation.getanalbumstracks;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetAnAlbumsTracks" Node.
 * Get Spotify catalog information about an album’s tracks. Optional parameters can be used to limit the number of tracks returned.
 *
 */
public class GetAnAlbumsTracksNodeFactory extends ConfigurableNodeFactory<GetAnAlbumsTracksNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
	public GetAnAlbumsTracksNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
    	// The model forwards the config input unchanged as the second output in both execute and
    	// configure.
    	PortType[] inTypes = new PortType[] { ConfigPortObject.TYPE };
    	PortType[] outTypes = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };

		return new GetAnAlbumsTracksNodeModel(inTypes, outTypes);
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
    public NodeView<GetAnAlbumsTracksNodeModel> createNodeView(final int viewIndex, final GetAnAlbumsTracksNodeModel nodeModel) {
        // getNrNodeViews returns 0, so there is no valid view index and this always throws.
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
		// Returns a fresh dialog on each call; the creation configuration is not used.
		return new GetAnAlbumsTracksNodeDialog();
	}
    
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
