/*
 * Registers the release-lookup node: it fixes one config port in and a table plus a config port
 * out, offers no views, and supplies the settings dialog.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanorganizationsrelease;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RetrieveAnOrganizationsReleaseNodeFactory extends ConfigurableNodeFactory<RetrieveAnOrganizationsReleaseNodeModel> {

    @Override
    public RetrieveAnOrganizationsReleaseNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {

        // Exactly one config input, so the model sees getNrInPorts() equal to 1. The output order,
        // table first and config second, matches the arrays the model returns.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };

        return new RetrieveAnOrganizationsReleaseNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views the framework has no index to pass to createNodeView, which only throws.
        return 0;
    }

    @Override
    public NodeView<RetrieveAnOrganizationsReleaseNodeModel> createNodeView(final int viewIndex, final RetrieveAnOrganizationsReleaseNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new RetrieveAnOrganizationsReleaseNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // No configurable ports are offered, so the fixed arrays in createNodeModel are the only
        // port layout.
        return Optional.empty();
    }

}
