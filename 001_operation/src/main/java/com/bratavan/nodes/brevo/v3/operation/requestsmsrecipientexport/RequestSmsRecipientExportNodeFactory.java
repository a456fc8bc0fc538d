/*
 * Registers the recipient export node with KNIME, giving it a fixed port layout, the options
 * dialog and no views. The model receives one config input port and produces a data table plus a
 * config output, which the model fills by forwarding its input.
 */
package com.bratavan.nodes.brevo.v3.operation.requestsmsrecipientexport;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RequestSmsRecipientExportNodeFactory
    extends ConfigurableNodeFactory<RequestSmsRecipientExportNodeModel>
{

    @Override
    public RequestSmsRecipientExportNodeModel createNodeModel(NodeCreationConfiguration creationConfig)
    {
        // The second output port reuses the config type because execute passes the incoming config
        // object through unchanged.
        final PortType[] inPorts = { ConfigPortObject.TYPE };
        final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new RequestSmsRecipientExportNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews()
    {
        // With zero views declared, createNodeView is not expected to be reached, so it throws.
        return 0;
    }

    @Override
    public NodeView<RequestSmsRecipientExportNodeModel> createNodeView(int viewIndex, RequestSmsRecipientExportNodeModel nodeModel)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog()
    {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig)
    {
        return new RequestSmsRecipientExportNodeDialog();
    }

    @Override
    protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder()
    {
        // An empty builder means the ports cannot be changed by the user; the arrays in
        // createNodeModel are the whole layout.
        return Optional.empty();
    }

}
