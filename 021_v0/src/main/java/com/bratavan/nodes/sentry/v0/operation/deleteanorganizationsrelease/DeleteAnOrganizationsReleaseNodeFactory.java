/*
 * Creates the model and dialog for the release-deletion node with a fixed port layout. Each model
 * gets one config input port and two outputs: the response table, then the config object passed
 * through. No views are offered, and users cannot change the ports because
 * createPortsConfigBuilder returns an empty Optional.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanorganizationsrelease;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class DeleteAnOrganizationsReleaseNodeFactory
        extends ConfigurableNodeFactory<DeleteAnOrganizationsReleaseNodeModel> {

    @Override
    public DeleteAnOrganizationsReleaseNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        // The order must match what the model returns: the table first, then the forwarded config.
        final PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new DeleteAnOrganizationsReleaseNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views declared, KNIME has no view index to request, so createNodeView simply
        // throws.
        return 0;
    }

    @Override
    public NodeView<DeleteAnOrganizationsReleaseNodeModel> createNodeView(final int viewIndex, final DeleteAnOrganizationsReleaseNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new DeleteAnOrganizationsReleaseNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
