/*
 * Registers the node with KNIME. It has one config input port and two outputs: a data table and
 * the config object passed through. It offers a settings dialog, has no views, and its ports
 * cannot be changed by the user.
 */
package com.bratavan.nodes.brevo.v3.operation.getsmtptemplates;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetSmtpTemplatesNodeFactory extends ConfigurableNodeFactory<GetSmtpTemplatesNodeModel> {

    @Override
    public GetSmtpTemplatesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Both port arrays are fixed here regardless of creationConfig. The model returns its
        // outputs in this same order.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetSmtpTemplatesNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views declared, KNIME is not expected to call createNodeView, which throws if
        // it is called.
        return 0;
    }

    @Override
    public NodeView<GetSmtpTemplatesNodeModel> createNodeView(final int viewIndex,
            final GetSmtpTemplatesNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetSmtpTemplatesNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Returning empty means the user cannot add or remove ports.
        return Optional.empty();
    }
}
