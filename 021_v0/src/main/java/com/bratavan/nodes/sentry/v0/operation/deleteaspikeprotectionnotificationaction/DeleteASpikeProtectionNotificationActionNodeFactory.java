/*
 * Registers the node with a fixed port layout. The node has one config input port and two outputs:
 * a data table and the config object passed through. It has no views and has a dialog. Because
 * createPortsConfigBuilder returns empty, the layout set in createNodeModel is the only one.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteaspikeprotectionnotificationaction;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "DeleteASpikeProtectionNotificationAction" Node.
 * Sends a DELETE request for a spike protection notification action.
 *
 */
public class DeleteASpikeProtectionNotificationActionNodeFactory
    extends ConfigurableNodeFactory<DeleteASpikeProtectionNotificationActionNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public DeleteASpikeProtectionNotificationActionNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The single input carries the connection configuration whose spec supplies the server URL
        // and client interceptors in execute.
        final PortType[] inPorts = new PortType[] { //
            ConfigPortObject.TYPE //
        };

        // Order matters: the model returns the response table at index 0 and the unchanged input
        // config object at index 1.
        final PortType[] outPorts = new PortType[] { //
            BufferedDataTable.TYPE, //
            ConfigPortObject.TYPE //
        };

        return new DeleteASpikeProtectionNotificationActionNodeModel(inPorts, outPorts);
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
    public NodeView<DeleteASpikeProtectionNotificationActionNodeModel> createNodeView(final int viewIndex,
        final DeleteASpikeProtectionNotificationActionNodeModel nodeModel) {
        // getNrNodeViews returns 0, so this method has no view index to serve.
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
        return new DeleteASpikeProtectionNotificationActionNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
