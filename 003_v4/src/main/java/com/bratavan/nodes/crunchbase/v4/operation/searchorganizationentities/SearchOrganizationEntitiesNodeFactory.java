/*
 * Registers the organization search node with KNIME. The model always gets one config port in,
 * plus a data table and a config port out. There are no views. The dialog above is the
 * configuration UI. No port configuration builder is offered, so users cannot add or remove ports.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchorganizationentities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class SearchOrganizationEntitiesNodeFactory extends ConfigurableNodeFactory<SearchOrganizationEntitiesNodeModel> {

    @Override
    public SearchOrganizationEntitiesNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new SearchOrganizationEntitiesNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // Zero views means the framework has no reason to ask for one, and createNodeView below
        // simply throws if it is ever called.
        return 0;
    }

    @Override
    public NodeView<SearchOrganizationEntitiesNodeModel> createNodeView(final int viewIndex,
            final SearchOrganizationEntitiesNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new SearchOrganizationEntitiesNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty Optional gives the node a fixed port layout with no ports the user can
        // configure.
        return Optional.empty();
    }
}
