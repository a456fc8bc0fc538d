/*
 * Creates the model and dialog for the queue-reading node with fixed ports: one ConfigPortObject
 * in, and a data table plus a ConfigPortObject out, with no views.
 */
package com.bratavan.nodes.spotify.v1.operation.getqueue;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Get Queue" node.
 *
 */
public class GetQueueNodeFactory extends ConfigurableNodeFactory<GetQueueNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetQueueNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The port arrays are fixed here regardless of creationConfig. Because
        // createPortsConfigBuilder returns empty, ports cannot be added or removed.
        final PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetQueueNodeModel(inPorts, outPorts);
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
    public NodeView<GetQueueNodeModel> createNodeView(final int viewIndex, final GetQueueNodeModel nodeModel) {
        // getNrNodeViews reports 0 views, so any request for a view is rejected here.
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
        // Returns a new dialog on each call, and each dialog builds its own settings instance.
        return new GetQueueNodeDialog();
    }

    @Override
    protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
