/*
 * Creates the saved-episodes node with one fixed configuration input port and two outputs: the
 * response table and the passed-through configuration. It also hooks up the node's dialog, and the
 * node has no views.
 */
package com.bratavan.nodes.spotify.v1.operation.getuserssavedepisodes;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetUsersSavedEpisodes" Node.
 * Requests the episodes saved by the current user.
 */
public class GetUsersSavedEpisodesNodeFactory
        extends ConfigurableNodeFactory<GetUsersSavedEpisodesNodeModel> {

    @Override
    public GetUsersSavedEpisodesNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The configuration that arrives here is returned unchanged on the second output, so later
        // request nodes can chain from it.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetUsersSavedEpisodesNodeModel(inPorts, outPorts);
    }


    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetUsersSavedEpisodesNodeModel> createNodeView(final int viewIndex, final GetUsersSavedEpisodesNodeModel nodeModel) {
        // Not reached in normal use, since getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetUsersSavedEpisodesNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the port layout is fixed and the user cannot change it.
        return Optional.empty();
    }

}
