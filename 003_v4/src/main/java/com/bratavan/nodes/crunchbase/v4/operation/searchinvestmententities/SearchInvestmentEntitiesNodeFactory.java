/*
 * Creates the node: a model with one configuration input port and two outputs (a table, then the
 * configuration passed through), plus its options dialog, no views and a fixed port layout.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchinvestmententities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class SearchInvestmentEntitiesNodeFactory extends ConfigurableNodeFactory<SearchInvestmentEntitiesNodeModel> {
    @Override
    public SearchInvestmentEntitiesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
    
        // Fixed here regardless of creationConfig; execute and configure in the model return their
        // arrays in this same order, table first.
        PortType[] inPorts = {
            ConfigPortObject.TYPE
        };
        PortType[] outPorts = {
            BufferedDataTable.TYPE,
            ConfigPortObject.TYPE
        };
        return new SearchInvestmentEntitiesNodeModel(inPorts, outPorts);
    }


    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<SearchInvestmentEntitiesNodeModel> createNodeView(int viewIndex,
            SearchInvestmentEntitiesNodeModel nodeModel) {
        // Not reached in normal use, since getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }
    
    @Override
    protected boolean hasDialog() {
        return true;
    }


    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new SearchInvestmentEntitiesNodeDialog();
    }
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the user cannot add or remove ports.
        return Optional.empty();
    }
}
