/*
 * Defines a KNIME node with one configuration input port, a table output plus a configuration
 * output, no views, and the options dialog.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanorganizationmembersteamrole;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class UpdateAnOrganizationMembersTeamRoleNodeFactory extends ConfigurableNodeFactory<UpdateAnOrganizationMembersTeamRoleNodeModel> {

    @Override
    public UpdateAnOrganizationMembersTeamRoleNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Ports are fixed here rather than through a ports configuration, so every model this
        // factory creates has exactly one input port and two output ports.
        final PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new UpdateAnOrganizationMembersTeamRoleNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<UpdateAnOrganizationMembersTeamRoleNodeModel> createNodeView(final int viewIndex, final UpdateAnOrganizationMembersTeamRoleNodeModel nodeModel) {
        // This is only reachable if a view were requested, which getNrNodeViews rules out by
        // reporting zero.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new UpdateAnOrganizationMembersTeamRoleNodeDialog();
    }

    @Override
    protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Returning empty means no configurable ports, so the arrays built in createNodeModel are
        // the only port layout.
        return Optional.empty();
    }
}
