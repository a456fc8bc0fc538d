/*
 * Tells KNIME how to build the update-project node: its model with fixed ports, its options
 * dialog, and no views or configurable ports.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaproject;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Node factory for the Update a Project node.
 *
 */
public class UpdateAProjectNodeFactory extends ConfigurableNodeFactory<UpdateAProjectNodeModel> {

    @Override
    public UpdateAProjectNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // One configuration port comes in. Out come the response table and the configuration,
        // which the model passes through unchanged.
        PortType[] inPorts = { ConfigPortObject.TYPE };
        PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        
        return new UpdateAProjectNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<UpdateAProjectNodeModel> createNodeView(final int viewIndex,
        final UpdateAProjectNodeModel nodeModel) {
        // Not reached while getNrNodeViews returns 0, since view indices are requested only below
        // that count.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new UpdateAProjectNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder keeps the port layout above fixed rather than user-configurable.
        return Optional.empty();
    }
}
