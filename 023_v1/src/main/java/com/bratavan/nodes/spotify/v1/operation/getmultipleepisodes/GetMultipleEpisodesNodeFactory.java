/*
 * Wires up the episodes node with one configuration input port and two outputs, the response table
 * and the unchanged configuration, plus the options dialog. The node has no views and a fixed port
 * layout.
 */
package com.bratavan.nodes.spotify.v1.operation.getmultipleepisodes;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetMultipleEpisodes" Node.
 *
 */
public class GetMultipleEpisodesNodeFactory
        extends ConfigurableNodeFactory<GetMultipleEpisodesNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetMultipleEpisodesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The input ConfigPortObject's spec supplies the base URL and the HTTP interceptors that
        // the model uses.
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        // The second output carries the input configuration on, so further request nodes can be
        // chained after this one.
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetMultipleEpisodesNodeModel(inPorts, outPorts);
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
    public NodeView<GetMultipleEpisodesNodeModel> createNodeView(final int viewIndex,
            final GetMultipleEpisodesNodeModel nodeModel) {
        // Not reached while getNrNodeViews reports zero views.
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
        return new GetMultipleEpisodesNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the ports cannot be configured, so the arrays built in createNodeModel are
        // the only layout.
        return Optional.empty();
    }
}
