/*
 * Creates the model and dialog for the event-count node and fixes its ports: one configuration
 * input and two outputs, a data table followed by the configuration passed through. The node has
 * no views and no configurable port layout.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveeventcountsforaproject;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Factory for the "RetrieveEventCountsForAProject" Node.
 */
public class RetrieveEventCountsForAProjectNodeFactory 
        extends ConfigurableNodeFactory<RetrieveEventCountsForAProjectNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public RetrieveEventCountsForAProjectNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The model receives these arrays directly; its execute and configure return the table
        // first and the input configuration second, in the same order as outPorts.
        final PortType[] inPorts = { ConfigPortObject.TYPE };
        final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new RetrieveEventCountsForAProjectNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views reported, createNodeView is not expected to be called, which is why it
        // just throws.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<RetrieveEventCountsForAProjectNodeModel> createNodeView(final int viewIndex,
            final RetrieveEventCountsForAProjectNodeModel nodeModel) {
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
        return new RetrieveEventCountsForAProjectNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means users cannot add or remove ports, so the arrays in
        // createNodeModel are the node's only port layout.
        return Optional.empty();
    }
}
