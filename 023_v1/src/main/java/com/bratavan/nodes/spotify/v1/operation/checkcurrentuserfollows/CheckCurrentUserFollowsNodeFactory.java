/*
 * Registers the follow-check node with the framework. It creates the model with a fixed port
 * layout of one configuration-port input and two outputs, a data table plus a configuration port.
 * It declares no views, provides the options dialog, and offers no user-configurable ports.
 */
package com.bratavan.nodes.spotify.v1.operation.checkcurrentuserfollows;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "CheckCurrentUserFollows" Node.
 * 
 */
public class CheckCurrentUserFollowsNodeFactory
        extends ConfigurableNodeFactory<CheckCurrentUserFollowsNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public CheckCurrentUserFollowsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {

        // The input carries the server URL and client interceptors that the model reads from the
        // port's spec.
        PortType[] in = new PortType[] { ConfigPortObject.TYPE };
        // The second output lets the incoming configuration be passed on to the next node
        // unchanged.
        PortType[] out = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };

        return new CheckCurrentUserFollowsNodeModel(in, out);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {

        // With zero views declared, createNodeView is never expected to be called, so it simply
        // throws.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<CheckCurrentUserFollowsNodeModel> createNodeView(final int viewIndex,
            final CheckCurrentUserFollowsNodeModel nodeModel) {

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

        return new CheckCurrentUserFollowsNodeDialog();
    }

    /** {@inheritDoc} */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {

        // An empty builder keeps the port layout fixed to the arrays in createNodeModel.
        return Optional.empty();
    }
}
