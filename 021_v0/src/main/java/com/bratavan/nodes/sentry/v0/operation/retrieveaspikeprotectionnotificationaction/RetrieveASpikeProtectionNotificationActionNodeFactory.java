/*
 * Tells the framework how to build this node. It creates a model with one config input port and
 * two outputs, a response table followed by the passed-through config. It also supplies the
 * options dialog and declares no views and no configurable ports.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveaspikeprotectionnotificationaction;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "RetrieveASpikeProtectionNotificationAction" Node.
 *
 */
public class RetrieveASpikeProtectionNotificationActionNodeFactory extends ConfigurableNodeFactory<RetrieveASpikeProtectionNotificationActionNodeModel> {

    @Override
    public RetrieveASpikeProtectionNotificationActionNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The ports are in a fixed order, and the model's configure and execute return their
        // arrays in that same order: table first, then config.
        PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new RetrieveASpikeProtectionNotificationActionNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<RetrieveASpikeProtectionNotificationActionNodeModel> createNodeView(final int viewIndex, final RetrieveASpikeProtectionNotificationActionNodeModel nodeModel) {
        // Cannot be reached in normal use because getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new RetrieveASpikeProtectionNotificationActionNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder keeps the port layout fixed to the arrays in createNodeModel.
        return Optional.empty();
    }
}
