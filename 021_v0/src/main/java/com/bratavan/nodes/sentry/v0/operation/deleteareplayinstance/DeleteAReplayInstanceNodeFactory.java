/*
 * Registers the replay-deletion node with a fixed port layout: one ConfigPortObject input, plus a
 * data table and a ConfigPortObject as outputs. It creates the model with those ports and a fresh
 * dialog, and offers no views.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteareplayinstance;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class DeleteAReplayInstanceNodeFactory extends ConfigurableNodeFactory<DeleteAReplayInstanceNodeModel> {

    @Override
    public DeleteAReplayInstanceNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The input carries server settings. The second output hands the same object on, so
        // further nodes can be chained after this one.
        var inPorts = new PortType[] { ConfigPortObject.TYPE };
        var outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new DeleteAReplayInstanceNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<DeleteAReplayInstanceNodeModel> createNodeView(final int viewIndex,
            final DeleteAReplayInstanceNodeModel nodeModel) {
        // getNrNodeViews returns 0, so no view index is valid for this node.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new DeleteAReplayInstanceNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means users cannot add or remove ports on this node.
        return Optional.empty();
    }
}
