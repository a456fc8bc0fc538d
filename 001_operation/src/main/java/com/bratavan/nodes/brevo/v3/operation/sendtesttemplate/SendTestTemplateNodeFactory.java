/*
 * Registers the node with fixed ports: one config port in, and a data table plus a config port
 * out. It has no views, and it uses SendTestTemplateNodeDialog for configuration.
 */
package com.bratavan.nodes.brevo.v3.operation.sendtesttemplate;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class SendTestTemplateNodeFactory extends ConfigurableNodeFactory<SendTestTemplateNodeModel> {

    @Override
    public SendTestTemplateNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // With this layout the model always sees one input port, so it takes its pass-through
        // branch and returns both outputs.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new SendTestTemplateNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<SendTestTemplateNodeModel> createNodeView(final int viewIndex, final SendTestTemplateNodeModel nodeModel) {
        // Never called by the framework, because getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new SendTestTemplateNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means users cannot add or remove ports.
        return Optional.empty();
    }
}
