/*
 * Registers the node with one configuration port in, and two outputs: a response table plus the
 * passed-through configuration. The node has a dialog and no views. The ports are fixed here
 * rather than user-configurable, because no ports configuration builder is supplied.
 */
package com.bratavan.nodes.brevo.v3.operation.updatelist;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class UpdateListNodeFactory extends ConfigurableNodeFactory<UpdateListNodeModel> {
    @Override
    public UpdateListNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The input carries the connection configuration that the model reads in execute.
        PortType[] inPorts = new PortType[] {
            ConfigPortObject.TYPE,
        };
        // Order matters: the model returns the response table at index 0 and the unchanged
        // configuration object at index 1.
        PortType[] outPorts = new PortType[] {
            BufferedDataTable.TYPE,
            ConfigPortObject.TYPE,
        };
        return new UpdateListNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<UpdateListNodeModel> createNodeView(final int viewIndex,
        final UpdateListNodeModel nodeModel) {
        // getNrNodeViews returns 0, so no view index is valid for this node.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new UpdateListNodeDialog();
    }

    @Override
    protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty result keeps the ports fixed to those built in createNodeModel.
        return Optional.empty();
    }
}
