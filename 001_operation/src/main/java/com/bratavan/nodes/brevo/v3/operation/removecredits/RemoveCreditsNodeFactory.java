/*
 * Registers the remove-credits node with KNIME. Its model has one config-port input and two
 * outputs, a data table followed by the config port. It has the options dialog and no views.
 */
package com.bratavan.nodes.brevo.v3.operation.removecredits;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RemoveCreditsNodeFactory extends ConfigurableNodeFactory<RemoveCreditsNodeModel> {

    @Override
    public RemoveCreditsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Port types are fixed here, and creationConfig is ignored. The order of outPorts must
        // match the array that execute returns.
        PortType[] inPorts = { ConfigPortObject.TYPE };
        PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new RemoveCreditsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views declared, createNodeView is not expected to be called, which is why it
        // only throws.
        return 0;
    }

    @Override
    public NodeView<RemoveCreditsNodeModel> createNodeView(int viewIndex, RemoveCreditsNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new RemoveCreditsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Returning no builder keeps the port layout fixed, so users cannot add or remove ports.
        return Optional.empty();
    }

}
