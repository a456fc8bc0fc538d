/*
 * Creates the node for updating a member's attributes. The node has a model with one configuration
 * input port and two outputs, a table followed by the configuration, and its options dialog. It
 * declares no views and no configurable ports.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanorganizationmembersattributes;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class UpdateAnOrganizationMembersAttributesNodeFactory
    extends ConfigurableNodeFactory<UpdateAnOrganizationMembersAttributesNodeModel> {

    @Override
    public UpdateAnOrganizationMembersAttributesNodeModel createNodeModel(
        final NodeCreationConfiguration creationConfig) {

        final PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        // The order matters: the model returns the response table first and passes the input
        // configuration object through second.
        final PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new UpdateAnOrganizationMembersAttributesNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<UpdateAnOrganizationMembersAttributesNodeModel> createNodeView(
        final int viewIndex, final UpdateAnOrganizationMembersAttributesNodeModel nodeModel) {
        // Because getNrNodeViews returns 0, there is no valid view index to build a view for.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new UpdateAnOrganizationMembersAttributesNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty, so the port layout stays fixed at what createNodeModel sets.
        return Optional.empty();
    }
}
