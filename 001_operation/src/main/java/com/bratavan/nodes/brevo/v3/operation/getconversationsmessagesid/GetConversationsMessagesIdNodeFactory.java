/*
 * Creates the conversation-message node with fixed ports: one config input, and a table plus the
 * forwarded config as outputs. It supplies the dialog, declares no views and offers no
 * user-configurable ports.
 */
package com.bratavan.nodes.brevo.v3.operation.getconversationsmessagesid;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * This is the implementation of "Get-conversations-messages-id".
 *
 * Use this link to fetch details of a message. 
 */
public class GetConversationsMessagesIdNodeFactory
        extends ConfigurableNodeFactory<GetConversationsMessagesIdNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetConversationsMessagesIdNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // With one input port fixed here, the model's zero-input-port branches never run for nodes
        // made by this factory.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetConversationsMessagesIdNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<GetConversationsMessagesIdNodeModel> createNodeView(final int viewIndex,
            final GetConversationsMessagesIdNodeModel nodeModel) {
        // getNrNodeViews returns 0, so this method is not expected to be called.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hasDialog() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetConversationsMessagesIdNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty Optional means the ports set in createNodeModel cannot be changed by the user.
        return Optional.empty();
    }

}
