/*
 * Defines the grocery product search node: it has one config input port, a table output and a
 * config output, no views, and uses the dialog above. The port layout is fixed because no ports
 * configuration builder is offered.
 */
package com.bratavan.nodes.spoonacular.operation.searchgroceryproducts;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class SearchGroceryProductsNodeFactory
        extends ConfigurableNodeFactory<SearchGroceryProductsNodeModel> {

    /**
     * The creation configuration is not used; the ports are always the same three.
     */
    @Override
    public SearchGroceryProductsNodeModel createNodeModel(
            NodeCreationConfiguration nodeCreationConfiguration) {
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE,
                ConfigPortObject.TYPE };
        return new SearchGroceryProductsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<SearchGroceryProductsNodeModel> createNodeView(
            final int viewIndex,
            final SearchGroceryProductsNodeModel nodeModel) {
        // Never called as long as getNrNodeViews returns 0.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(
            NodeCreationConfiguration creationConfig) {
        // Each call builds a new dialog with its own settings object.
        return new SearchGroceryProductsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
