/*
 * Registers the node with KNIME and fixes its ports: one configuration input port and two outputs,
 * a data table followed by the forwarded configuration. It also supplies the dialog. The ports
 * never change, since no ports configuration builder is offered, and the creation configuration is
 * ignored when the model and dialog are built.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsintegrationplatforminstallations;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class ListAnOrganizationsIntegrationPlatformInstallationsNodeFactory
        extends
        ConfigurableNodeFactory<ListAnOrganizationsIntegrationPlatformInstallationsNodeModel> {

    @Override
    public ListAnOrganizationsIntegrationPlatformInstallationsNodeModel createNodeModel(
            NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = { ConfigPortObject.TYPE };
        // The order matters: the model returns the response table first and the input config
        // object second.
        final PortType[] outPorts = { BufferedDataTable.TYPE,
                ConfigPortObject.TYPE };

        return new ListAnOrganizationsIntegrationPlatformInstallationsNodeModel(
                inPorts,
                outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<ListAnOrganizationsIntegrationPlatformInstallationsNodeModel> createNodeView(
            final int viewIndex,
            final ListAnOrganizationsIntegrationPlatformInstallationsNodeModel nodeModel) {
        // With getNrNodeViews returning 0 there is no valid view index, so any call is rejected.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(
            NodeCreationConfiguration creationConfig) {
        return new ListAnOrganizationsIntegrationPlatformInstallationsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
