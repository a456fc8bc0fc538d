/*
 * Creates GetAShowsEpisodesNodeModel instances with one ConfigPortObject input and two outputs, a
 * BufferedDataTable and a ConfigPortObject, and supplies the options dialog; the node has no
 * views.
 */
package com.bratavan.nodes.spotify.v1.operation.getashowsepisodes;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetAShowsEpisodes" Node.
 *
 */
public class GetAShowsEpisodesNodeFactory
        extends ConfigurableNodeFactory<GetAShowsEpisodesNodeModel> {

    @Override
    public GetAShowsEpisodesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = {ConfigPortObject.TYPE};
        // Order matters: the model returns the response table at index 0 and passes the incoming
        // config object through at index 1.
        PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetAShowsEpisodesNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetAShowsEpisodesNodeModel> createNodeView(final int viewIndex,
            final GetAShowsEpisodesNodeModel nodeModel) {
        // getNrNodeViews returns 0, so there is no valid view index to build a view for.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        // Pairs with createNodeDialogPane, which returns a new dialog each time it is called.
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetAShowsEpisodesNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
