/*
 * Registers the category search node with KNIME. It creates the model with one configuration input
 * port and two outputs (the result table and the forwarded configuration) and supplies the options
 * dialog. The node offers no views, and its port layout is fixed.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchcategoryentities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class SearchCategoryEntitiesNodeFactory extends ConfigurableNodeFactory<SearchCategoryEntitiesNodeModel> {

    @Override
    public SearchCategoryEntitiesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = {ConfigPortObject.TYPE};
        // Output 0 is the response table. Output 1 forwards the incoming configuration so further
        // operation nodes can be chained.
        final PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new SearchCategoryEntitiesNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<SearchCategoryEntitiesNodeModel> createNodeView(int viewIndex, SearchCategoryEntitiesNodeModel nodeModel) {
        // Never reached while getNrNodeViews returns 0.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new SearchCategoryEntitiesNodeDialog();
    }

    @Override protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means users cannot add or remove ports, so the arrays in createNodeModel are the
        // complete layout.
        return Optional.empty();
    }
}
