/*
 * Creates the deals query node with one configuration-port input and two outputs, a result table
 * followed by a configuration port. It declares no views, supplies GetCrmDealsNodeDialog as its
 * settings dialog, and keeps the port layout fixed.
 */
package com.bratavan.nodes.brevo.v3.operation.getcrmdeals;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetCrmDealsNodeFactory extends ConfigurableNodeFactory<GetCrmDealsNodeModel> {
	
    @Override
    public GetCrmDealsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = { ConfigPortObject.TYPE };
        // The table comes first and the configuration port second, the same order as the
        // deal-attributes node.
        final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetCrmDealsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetCrmDealsNodeModel> createNodeView(int viewIndex, GetCrmDealsNodeModel nodeModel) {
        // Never reached because getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        // Each call returns a new dialog, which holds its own settings buffer.
        return new GetCrmDealsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means users cannot add or remove ports.
        return Optional.empty();
    }
}
