/*
 * Registers the node with a fixed port layout: one config-port input, and two outputs, the
 * response table and the config object passed through. It also supplies the settings dialog and
 * declares no views. createPortsConfigBuilder returns empty, so users cannot add or remove ports,
 * and every model is built with exactly these arrays.
 */
package com.bratavan.nodes.brevo.v3.operation.sendtestemail;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class SendTestEmailNodeFactory extends ConfigurableNodeFactory<SendTestEmailNodeModel> {

    @Override
    public SendTestEmailNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // Output order matters: the model's execute and configure return the table first and the
        // passed-through config second.
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new SendTestEmailNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<SendTestEmailNodeModel> createNodeView(int viewIndex, SendTestEmailNodeModel nodeModel) {
        // Unreachable in normal use because getNrNodeViews returns 0, so the framework never asks
        // for a view index.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new SendTestEmailNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
