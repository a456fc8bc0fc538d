/*
 * Creates the node model with fixed ports, one config-port input and two outputs (a data table
 * followed by the config object), plus the options dialog. The node offers no views.
 */
package com.bratavan.nodes.spotify.v1.operation.uploadcustomplaylistcover;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "UploadCustomPlaylistCover" Node.
 */
public class UploadCustomPlaylistCoverNodeFactory
        extends ConfigurableNodeFactory<UploadCustomPlaylistCoverNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public UploadCustomPlaylistCoverNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// The config port supplies the server URL and the client interceptors that the model reads
		// in execute.
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		// Order matters: the model returns the response table at index 0 and passes the incoming
		// config object through at index 1.
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new UploadCustomPlaylistCoverNodeModel(inPorts, outPorts);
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
    public NodeView<UploadCustomPlaylistCoverNodeModel> createNodeView(final int viewIndex,
            final UploadCustomPlaylistCoverNodeModel nodeModel) {
        // getNrNodeViews returns 0, so there is no valid view index to serve.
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
        return new UploadCustomPlaylistCoverNodeDialog();
    }

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder keeps the port layout fixed instead of user-configurable.
		return Optional.empty();
	}
}
