/*
 * Creates the node's model and dialog with a fixed port layout: one config-port input and two
 * outputs, a data table followed by a config port. No views are offered, and because
 * createPortsConfigBuilder returns empty, the user cannot change the ports.
 */
package com.bratavan.nodes.brevo.v3.operation.sendtestsms;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "SendTestSms" Node.
 * 
 */
public class SendTestSmsNodeFactory extends ConfigurableNodeFactory<SendTestSmsNodeModel> {

    @Override
    public SendTestSmsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = new PortType[] {
            ConfigPortObject.TYPE
        };
        // The output order must match the array the model returns: the response table first, then
        // the input config object forwarded unchanged.
        PortType[] outPorts = new PortType[] {
            BufferedDataTable.TYPE,
            ConfigPortObject.TYPE
        };
        return new SendTestSmsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views declared, createNodeView has no valid index and throws if called.
        return 0;
    }

    @Override
    public NodeView<SendTestSmsNodeModel> createNodeView(final int viewIndex, final SendTestSmsNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new SendTestSmsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
