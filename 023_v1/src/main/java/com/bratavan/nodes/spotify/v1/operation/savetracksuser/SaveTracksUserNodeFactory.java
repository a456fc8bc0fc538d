/*
 * Supplies the framework with the node's parts: a model with a fixed port layout, the options
 * dialog, and no views. The model gets one config-port input and two outputs, the response table
 * and the passed-through config port.
 */
package com.bratavan.nodes.spotify.v1.operation.savetracksuser;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> of the "SaveTracksUser" Node.
 * <p>Save tracks for current user.</p>
 */
public class SaveTracksUserNodeFactory extends ConfigurableNodeFactory<SaveTracksUserNodeModel> {

    /**
     * Create node model instance.
     */
    @Override
    public SaveTracksUserNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {

        //
        // "in" and "out" variables are used to create the ports for the node
        //        
        final PortType[] in = new PortType[] { ConfigPortObject.TYPE };
        // The order here must match the array execute returns: the table first, then the input
        // config object.
        final PortType[] out = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };

        // creationConfig is not consulted, so every instance gets the same ports.
        return new SaveTracksUserNodeModel(in, out);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views, the framework has no valid index for createNodeView, which therefore
        // only throws.
        return 0;
    }

    @Override
    public NodeView<SaveTracksUserNodeModel> createNodeView(final int viewIndex, final SaveTracksUserNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new SaveTracksUserNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means users cannot add or remove ports, so the arrays above stay the
        // only layout.
        return Optional.empty();
    }

}
