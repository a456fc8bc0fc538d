/*
 * Creates the node's model and dialog with fixed ports: one configuration input and two outputs, a
 * table holding the response followed by the same configuration passed through.
 */
package com.bratavan.nodes.sentry.v0.operation.removeaservicehook;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "RemoveAServiceHook" Node.
 *
 */
public class RemoveAServiceHookNodeFactory extends ConfigurableNodeFactory<RemoveAServiceHookNodeModel> {

    @Override
    public RemoveAServiceHookNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // createPortsConfigBuilder returns empty, so this is the only port layout; with one input,
        // the model reads connection settings from port 0 and forwards them on the second output.
        var inPorts = new PortType[]{ConfigPortObject.TYPE};
        var outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new RemoveAServiceHookNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views there is no valid view index, and createNodeView throws
        // UnsupportedOperationException for any call.
        return 0;
    }

    @Override
    public NodeView<RemoveAServiceHookNodeModel> createNodeView(final int viewIndex, final RemoveAServiceHookNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new RemoveAServiceHookNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
