/*
 * Tells the node framework how to build the node. It supplies a model with one configuration-port
 * input and two outputs, a data table and a configuration port, plus the options dialog and no
 * views. The ports are fixed, because no ports configuration builder is supplied.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanorganizationmemberfromateam;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class DeleteAnOrganizationMemberFromATeamNodeFactory
        extends ConfigurableNodeFactory<DeleteAnOrganizationMemberFromATeamNodeModel> {

    @Override
    public DeleteAnOrganizationMemberFromATeamNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new DeleteAnOrganizationMemberFromATeamNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views declared, no view index is valid, and createNodeView throws
        // UnsupportedOperationException for any index it is given.
        return 0;
    }

    @Override
    public NodeView<DeleteAnOrganizationMemberFromATeamNodeModel> createNodeView(final int viewIndex,
            final DeleteAnOrganizationMemberFromATeamNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new DeleteAnOrganizationMemberFromATeamNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
