/*
 * Creates the update-a-client-key node: its model with fixed ports, no views, and the Options
 * dialog.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaclientkey;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class UpdateAClientKeyNodeFactory extends ConfigurableNodeFactory<UpdateAClientKeyNodeModel> {

    @Override
    public UpdateAClientKeyNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The single input carries the connection configuration. The outputs are the response
        // table and the same configuration passed on, and this order must match the arrays the
        // model returns.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new UpdateAClientKeyNodeModel(inPorts, outPorts);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected int getNrNodeViews() {
        // There are no views, so createNodeView is not expected to be called, and it throws if it
        // is.
        return 0;
    }

    @Override
    public NodeView<UpdateAClientKeyNodeModel> createNodeView(int viewIndex, UpdateAClientKeyNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new UpdateAClientKeyNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the user cannot add or remove ports.
        return Optional.empty();
    }
}
