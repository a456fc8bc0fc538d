/*
 * Registers the node with KNIME. The model gets one configuration input port and two outputs: a
 * data table and the same configuration type passed through. The node has no views and one options
 * dialog, and its ports are fixed.
 */
package com.bratavan.nodes.brevo.v3.operation.deletechilddomain;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "DeleteChildDomain" Node.
 * Delete domain of an existing child account
 */
public class DeleteChildDomainNodeFactory extends ConfigurableNodeFactory<DeleteChildDomainNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public DeleteChildDomainNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The single input carries the server configuration that the model reads its URL and
        // interceptors from.
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        // Index 0 is the response table and index 1 is the forwarded configuration, which matches
        // the order of the arrays built in the model.
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new DeleteChildDomainNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views, createNodeView is not expected to be called, and it throws if it is.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<DeleteChildDomainNodeModel> createNodeView(final int viewIndex, final DeleteChildDomainNodeModel nodeModel) {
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
        return new DeleteChildDomainNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty result means users cannot change the ports, so creationConfig is not used when
        // building the model.
        return Optional.empty();
    }

}
