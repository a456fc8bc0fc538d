/*
 * Wires the connect-user node together: a model with one configuration input port and two outputs,
 * the response table and the passed-through configuration. It also supplies the options dialog,
 * declares no views and offers no user-configurable ports.
 */
package com.bratavan.nodes.spoonacular.operation.connectuser;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class ConnectUserNodeFactory extends ConfigurableNodeFactory<ConnectUserNodeModel> {

    @Override
    public ConnectUserNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // The output order must match the model, which returns the response table at index 0 and
        // the input configuration at index 1.
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new ConnectUserNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<ConnectUserNodeModel> createNodeView(int viewIndex, ConnectUserNodeModel nodeModel) {
        // Never reached by KNIME, because getNrNodeViews returns 0.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new ConnectUserNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty result keeps the ports fixed to those built in createNodeModel.
        return Optional.empty();
    }
}
