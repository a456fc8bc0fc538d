/*
 * Builds the template-fetching node with a fixed port layout: one configuration input, and a data
 * table plus the passed-through configuration as outputs. It supplies the Swing dialog and
 * declares no views.
 */
package com.bratavan.nodes.brevo.v3.operation.getsmtptemplate;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetSmtpTemplateNodeFactory extends ConfigurableNodeFactory<GetSmtpTemplateNodeModel> {

    @Override
    public GetSmtpTemplateNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = { ConfigPortObject.TYPE };
        // Output order matters: the model returns the table first and the input configuration
        // second.
        PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetSmtpTemplateNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetSmtpTemplateNodeModel> createNodeView(int viewIndex, GetSmtpTemplateNodeModel nodeModel) {
        // Not reached while getNrNodeViews returns 0.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetSmtpTemplateNodeDialog();
    }

    @Override
    protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means ports cannot be added or removed, so the model always sees
        // exactly one input.
        return Optional.empty();
    }

}
