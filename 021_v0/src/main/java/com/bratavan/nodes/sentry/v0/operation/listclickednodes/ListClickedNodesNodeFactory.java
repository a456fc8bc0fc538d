/*
 * Registers the node: it creates the model with a fixed port layout, supplies the options dialog,
 * and offers no views. The model takes one config port in and returns a data table plus a config
 * port.
 */
package com.bratavan.nodes.sentry.v0.operation.listclickednodes;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class ListClickedNodesNodeFactory extends ConfigurableNodeFactory<ListClickedNodesNodeModel> {

    @Override
    public ListClickedNodesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // One config input; outputs are the response table and then the config object passed
        // through.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new ListClickedNodesNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // No views are offered, so createNodeView has no valid index and throws.
        return 0;
    }

    @Override
    public NodeView<ListClickedNodesNodeModel> createNodeView(int viewIndex,
            ListClickedNodesNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new ListClickedNodesNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means users cannot add or remove ports; the layout is always the one
        // built in createNodeModel.
        return Optional.empty();
    }

}
