/*
 * The node framework calls this factory to create the model and dialog of the organization
 * projects request node. The model gets a fixed port layout: one configuration input, and two
 * outputs, a table and a configuration. No views are offered, and users cannot change the ports.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsprojects;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "ListAnOrganizationsProjectsNode" Node.
 * Return a list of projects bound to a organization.
 */
public class ListAnOrganizationsProjectsNodeFactory
    extends ConfigurableNodeFactory<ListAnOrganizationsProjectsNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public ListAnOrganizationsProjectsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Define the input and output ports
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        // The second output passes on the incoming configuration, so further request nodes can be
        // chained after this one.
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new ListAnOrganizationsProjectsNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // Zero views are declared, and createNodeView below throws for any index.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<ListAnOrganizationsProjectsNodeModel> createNodeView(final int viewIndex,
        final ListAnOrganizationsProjectsNodeModel nodeModel) {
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
        return new ListAnOrganizationsProjectsNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means users cannot add or remove the ports set in createNodeModel.
        return Optional.empty();
    }

}
