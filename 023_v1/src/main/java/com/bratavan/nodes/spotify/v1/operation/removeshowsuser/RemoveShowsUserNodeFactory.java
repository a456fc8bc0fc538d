/*
 * Registers the node with KNIME using a fixed port layout: one config input, and outputs of a data
 * table plus a pass-through of the config, along with a settings dialog and no views.
 * createNodeModel ignores the creation configuration. createPortsConfigBuilder returns empty, so
 * users cannot reconfigure the ports.
 */
package com.bratavan.nodes.spotify.v1.operation.removeshowsuser;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "RemoveShowsUser" Node.
 * Remove user’s saved shows
 * <br/><br/>
 * Remove one or more shows from current Spotify user’s library.
 */
public class RemoveShowsUserNodeFactory 
        extends ConfigurableNodeFactory<RemoveShowsUserNodeModel> {
	
    /**
     * {@inheritDoc}
     */
	@Override
	public RemoveShowsUserNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
	    // The config port supplies the server URL and client interceptors that the model reads at
	    // execute time, and it is forwarded as the second output.
	    PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
	    PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new RemoveShowsUserNodeModel(inPorts, outPorts);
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
	public NodeView<RemoveShowsUserNodeModel> createNodeView(final int viewIndex,
			final RemoveShowsUserNodeModel nodeModel) {
		// getNrNodeViews reports zero views, so there is no valid index for this method to serve.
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
		return new RemoveShowsUserNodeDialog();
	}

	@Override
    protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> 
    createPortsConfigBuilder() {
        return Optional.empty();
    }
}
