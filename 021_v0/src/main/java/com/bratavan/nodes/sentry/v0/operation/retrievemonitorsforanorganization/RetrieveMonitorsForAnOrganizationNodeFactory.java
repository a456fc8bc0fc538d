/*
 * Creates the model with one configuration input port and two outputs, the response table and the
 * same configuration passed on, and supplies a dialog, no views and no user-configurable ports.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievemonitorsforanorganization;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "RetrieveMonitorsForAnOrganization" Node.
 * Retrieve a list of monitors for a given organization.
 *
 */
public class RetrieveMonitorsForAnOrganizationNodeFactory
        extends ConfigurableNodeFactory<RetrieveMonitorsForAnOrganizationNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public RetrieveMonitorsForAnOrganizationNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The single input carries the server URL and the request interceptors that the model
        // reads in execute.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // Order matters: the model returns the table first and the incoming configuration second.
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        
        return new RetrieveMonitorsForAnOrganizationNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views createNodeView is not expected to be called, and it throws if it is.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<RetrieveMonitorsForAnOrganizationNodeModel> createNodeView(final int viewIndex,
            final RetrieveMonitorsForAnOrganizationNodeModel nodeModel) {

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
        // A fresh dialog per call, which gets its values through loadSettingsFrom.
        return new RetrieveMonitorsForAnOrganizationNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty keeps the port layout fixed to what createNodeModel builds.
        return Optional.empty();

    }
}
