/*
 * Creates the node with one config-port input and two outputs, a response table and the config
 * passed through, plus the options dialog and no views. The ports are fixed and not
 * user-configurable.
 */
package com.bratavan.nodes.spotify.v1.operation.startausersplayback;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "StartAUsersPlayback" Node.
 *
 */
public class StartAUsersPlaybackNodeFactory extends ConfigurableNodeFactory<StartAUsersPlaybackNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public StartAUsersPlaybackNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Output order must match what the model's configure and execute return: the table first,
        // then the config.
        PortType[] inputs = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outputs = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };

        return new StartAUsersPlaybackNodeModel(inputs, outputs);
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
    public NodeView<StartAUsersPlaybackNodeModel> createNodeView(final int viewIndex,
            final StartAUsersPlaybackNodeModel nodeModel) {
        // It is not reached by the framework, because getNrNodeViews reports zero views.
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
        return new StartAUsersPlaybackNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty result means no port configuration builder, so the arrays in createNodeModel
        // define the ports.
        return Optional.empty();
    }
}
