/*
 * Creates the model and the dialog for the organization-listing node, with fixed ports: one
 * configuration input, plus a data table and a configuration as outputs. It declares no node views
 * and returns no ports configuration builder.
 */
package com.bratavan.nodes.sentry.v0.operation.listyourorganizations;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/** <code>NodeFactory</code> for the "List Your Organizations" Node. */
public class ListYourOrganizationsNodeFactory
        extends ConfigurableNodeFactory<ListYourOrganizationsNodeModel>
{
    /** Creates a new instance. */
    public ListYourOrganizationsNodeFactory()
    {
        super();
    }

    @Override
    public ListYourOrganizationsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig)
    {
        // Output order matters: the model returns the response table first and the input
        // configuration, passed through, second.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new ListYourOrganizationsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews()
    {
        // Zero views are declared, so createNodeView is not meant to be reached and only throws.
        return 0;
    }

    @Override
    public NodeView<ListYourOrganizationsNodeModel> createNodeView(final int viewIndex,
            final ListYourOrganizationsNodeModel nodeModel)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog()
    {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig)
    {
        return new ListYourOrganizationsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder()
    {
        // An empty builder leaves the ports exactly as created in createNodeModel, so they cannot
        // be added or removed.
        return Optional.empty();
    }
}
