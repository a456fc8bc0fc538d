/*
 * Wires the node together with a fixed port layout and supplies its dialog. The model gets one
 * config port as input and two outputs: a data table and a config port. The node has no views, and
 * its ports are not user-configurable.
 */
package com.bratavan.nodes.brevo.v3.operation.deletesmtplogidentifier;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "DeleteSmtpLogIdentifier" Node.
 * Allows users to delete SMTP log details specific to an email.
 */
public class DeleteSmtpLogIdentifierNodeFactory
        extends ConfigurableNodeFactory<DeleteSmtpLogIdentifierNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public DeleteSmtpLogIdentifierNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // This single input carries the connection configuration, from which the model reads the
        // server URL and the interceptors.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // Output 0 is the response table, and output 1 hands the incoming config port on so that
        // later nodes can reuse it.
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new DeleteSmtpLogIdentifierNodeModel(inPorts, outPorts);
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
    public NodeView<DeleteSmtpLogIdentifierNodeModel> createNodeView(final int viewIndex,
        final DeleteSmtpLogIdentifierNodeModel nodeModel) {
        // getNrNodeViews returns 0, so no view index is valid and any call fails.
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
        return new DeleteSmtpLogIdentifierNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty Optional keeps the ports fixed to the arrays built in createNodeModel.
        return Optional.empty();
    }

}
