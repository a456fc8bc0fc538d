/*
 * Creates the model and dialog for the email-sending node with a fixed port layout. There is one
 * configuration input port and two outputs: a data table followed by the configuration passed
 * through. The node has no views, so createNodeView throws if called. It also returns no ports
 * configuration builder, so the port layout is not configurable.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.sendemailwithattachment;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Factory of node.
 */
public class SendEmailWithAttachmentNodeFactory extends ConfigurableNodeFactory<SendEmailWithAttachmentNodeModel> {
    @Override
    public SendEmailWithAttachmentNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = {ConfigPortObject.TYPE};
        // Output order matters, because the model returns the response table first and the input
        // configuration second.
        PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new SendEmailWithAttachmentNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<SendEmailWithAttachmentNodeModel> createNodeView(int viewIndex, SendEmailWithAttachmentNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new SendEmailWithAttachmentNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
