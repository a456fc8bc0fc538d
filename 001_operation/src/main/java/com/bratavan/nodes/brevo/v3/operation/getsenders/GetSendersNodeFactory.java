/*
 * Wires the senders operation into the node framework: the model gets one configuration input port
 * and two outputs, a data table followed by the configuration passed through, and the dialog is
 * GetSendersNodeDialog. The node has no views and a fixed port layout.
 */
package com.bratavan.nodes.brevo.v3.operation.getsenders;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetSenders" Node.
 * Gets the senders of the Brevo account.
 *
 */
public class GetSendersNodeFactory extends ConfigurableNodeFactory<GetSendersNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetSendersNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Port order is fixed: GetSendersNodeModel reads the config from input index 0 and returns
        // the table first and the config second.
        final PortType[] inPorts = { ConfigPortObject.TYPE };
        final PortType[] outPorts = {
                BufferedDataTable.TYPE,
                ConfigPortObject.TYPE };
        return new GetSendersNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views the framework has no index to ask createNodeView for, so its exception
        // path is not reached.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<GetSendersNodeModel> createNodeView(final int viewIndex, final GetSendersNodeModel nodeModel) {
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
        return new GetSendersNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means ports are not user-configurable; the arrays in createNodeModel are the only
        // layout.
        return Optional.empty();
    }
}
