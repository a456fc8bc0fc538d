/*
 * Registers the search node with a fixed port layout: one config port in, and a data table plus a
 * config port out. The node has no views and always offers the dialog. Because no ports builder is
 * supplied, users cannot add or remove ports.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchprincipalentities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class SearchPrincipalEntitiesNodeFactory
        extends ConfigurableNodeFactory<SearchPrincipalEntitiesNodeModel> {

    @Override
    public SearchPrincipalEntitiesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The model checks getNrInPorts at run time. With this array it always sees one input
        // port.
        final PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new SearchPrincipalEntitiesNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() { return 0; }

    @Override
    public NodeView<SearchPrincipalEntitiesNodeModel> createNodeView(int viewIndex, SearchPrincipalEntitiesNodeModel nodeModel) {
        // The view count is 0, so the framework has no index to ask for. A direct call fails here.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new SearchPrincipalEntitiesNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty Optional means no configurable ports, so createNodeModel ignores creationConfig
        // and builds the fixed arrays above.
        return Optional.empty();
    }
}
