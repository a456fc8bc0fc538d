/*
 * Tells KNIME how to build the node: a model with one config-port input and two outputs, a data
 * table plus a config port, a custom dialog, and no views. The port layout is fixed, because no
 * ports configuration builder is supplied.
 */
package com.bratavan.nodes.sentry.v0.operation.addanorganizationmembertoateam;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "AddAnOrganizationMemberToATeam" Node.
 * Adds an organization member to a team.
 *
 *
 * This node factory creates the model and dialog of the node; it has no views.
 */
public class AddAnOrganizationMemberToATeamNodeFactory extends ConfigurableNodeFactory<AddAnOrganizationMemberToATeamNodeModel> {


    /**
     * {@inheritDoc}
     */
    @Override
    public AddAnOrganizationMemberToATeamNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Output 0 carries the mapped HTTP response table and output 1 passes the input config
        // port through; the model's execute and configure return arrays in this order.
        PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new AddAnOrganizationMemberToATeamNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // Returning zero views means the framework does not request a view, so createNodeView
        // below is not reached.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<AddAnOrganizationMemberToATeamNodeModel> createNodeView(final int viewIndex, final AddAnOrganizationMemberToATeamNodeModel nodeModel) {
        // We don't need views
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
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        // Each call makes a new dialog with its own settings object, which is filled from stored
        // settings when the dialog opens.
        return new AddAnOrganizationMemberToATeamNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty Optional means no configurable port groups, so the ports set in createNodeModel
        // are the only ones.
        return Optional.empty();
    }
}
