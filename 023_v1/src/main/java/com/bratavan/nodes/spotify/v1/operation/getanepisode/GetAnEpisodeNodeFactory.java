/*
 * Registers the episode node: it builds the model with one configuration input port and two
 * outputs, a data table followed by the configuration port type, and supplies the options dialog.
 * The node has no views and its ports cannot be changed by the user.
 */
package com.bratavan.nodes.spotify.v1.operation.getanepisode;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetAnEpisode" Node. Gets a single
 * episode identified by its ID.
 */
public class GetAnEpisodeNodeFactory extends ConfigurableNodeFactory<GetAnEpisodeNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetAnEpisodeNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
      // The single input carries the configuration; the outputs are the response table and that
      // configuration passed on to later nodes.
      PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
      PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
      return new GetAnEpisodeNodeModel(inPorts, outPorts);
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
    public NodeView<GetAnEpisodeNodeModel> createNodeView(final int viewIndex,
            final GetAnEpisodeNodeModel nodeModel) {
        // getNrNodeViews returns 0, so no view index is valid and any call ends here.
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
        return new GetAnEpisodeNodeDialog();
    }

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder means there is no ports configuration, so the ports set in
		// createNodeModel stay as they are.
		return Optional.empty();
	}

}
