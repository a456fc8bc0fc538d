/*
 * Registers the node: it creates the model with a fixed port layout of one config input and, as
 * outputs, the response table plus the config passed through. It also supplies the options dialog
 * and declares no views and no user-configurable ports.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanorganizationseventscountbyproject;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RetrieveAnOrganizationsEventsCountByProjectNodeFactory
        extends ConfigurableNodeFactory<RetrieveAnOrganizationsEventsCountByProjectNodeModel> {

    @Override
    public RetrieveAnOrganizationsEventsCountByProjectNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The config input supplies the server URL and client interceptors that the model reads in
        // execute.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // The order matters: the model returns the table first and the passed-through config
        // second.
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new RetrieveAnOrganizationsEventsCountByProjectNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<RetrieveAnOrganizationsEventsCountByProjectNodeModel>
        createNodeView(final int viewIndex, final RetrieveAnOrganizationsEventsCountByProjectNodeModel nodeModel) {
        // Never reached in normal use, because getNrNodeViews reports zero views, so no view index
        // is valid.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new RetrieveAnOrganizationsEventsCountByProjectNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder keeps the ports fixed at the arrays built in createNodeModel.
        return Optional.empty();
    }

}
