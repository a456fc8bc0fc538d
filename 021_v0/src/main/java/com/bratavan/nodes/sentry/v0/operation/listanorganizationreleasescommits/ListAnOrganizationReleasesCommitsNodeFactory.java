/*
 * KNIME factory for the node with a fixed layout: one configuration input port, a data table
 * output and a passed-through configuration output, plus a dialog and no views.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationreleasescommits;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "ListAnOrganizationReleasesCommits" Node.
 * 
 *
 */
public class ListAnOrganizationReleasesCommitsNodeFactory 
        extends ConfigurableNodeFactory<ListAnOrganizationReleasesCommitsNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public ListAnOrganizationReleasesCommitsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Port order matters: the model reads the config from input 0 and returns the table first
        // and the config second.
        final PortType[] inPorts = { ConfigPortObject.TYPE };
        final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new ListAnOrganizationReleasesCommitsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<ListAnOrganizationReleasesCommitsNodeModel> createNodeView(final int viewIndex, final ListAnOrganizationReleasesCommitsNodeModel nodeModel) {
        // Not reached through the view count, since getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        // Each call builds a fresh dialog with its own settings copy.
        return new ListAnOrganizationReleasesCommitsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means users cannot add or remove ports, so the port arrays in
        // createNodeModel are the only layout.
        return Optional.empty();
    }

}
