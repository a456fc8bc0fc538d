/*
 * Creates the node's model and dialog and gives the node no views. The model always gets one
 * config input port and two outputs: a data table followed by the config object. Because
 * createPortsConfigBuilder returns empty, users cannot add or remove ports.
 */
package com.bratavan.nodes.spotify.v1.operation.removetracksuser;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code>for the "RemoveTracksUser" Node.
 *
 * Remove one or more tracks from the current user's 'Your Music' library.
 *
 */
public class RemoveTracksUserNodeFactory extends ConfigurableNodeFactory<RemoveTracksUserNodeModel> {

	/**
     * {@inheritDoc}
     */
    @Override
    public RemoveTracksUserNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The order of the output ports must match the order of the objects returned by the
        // model's execute and configure methods.
        PortType[] inPorts = new PortType[]{ ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[]{ BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new RemoveTracksUserNodeModel(inPorts, outPorts);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // Zero views, so the framework does not call createNodeView.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<RemoveTracksUserNodeModel> createNodeView(final int viewIndex, final RemoveTracksUserNodeModel nodeModel) {
        // This method should never be called because getNrNodeViews() returns 0
		throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hasDialog() {
        // Returning true makes the framework call createNodeDialogPane.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new RemoveTracksUserNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder leaves the fixed port layout from createNodeModel in place.
        return Optional.empty();
    }
}
