/*
 * Registers the node with KNIME by creating its model with one config-port input, and two outputs:
 * a data table followed by the config port. It also supplies the options dialog and declares that
 * the node has no views. The port layout is fixed here, because createPortsConfigBuilder returns
 * an empty Optional and so offers nothing for the user to configure.
 */
package com.bratavan.nodes.spoonacular.operation.searchgroceryproductsbyupc;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "SearchGroceryProductsByUPC" node.
 */
public class SearchGroceryProductsByUPCNodeFactory
        extends ConfigurableNodeFactory<SearchGroceryProductsByUPCNodeModel> {

    @Override
    public SearchGroceryProductsByUPCNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The input config port supplies the server URL and client interceptors that execute uses;
        // the output order matches the array execute returns, with the table at index 0 and the
        // passed-through config at index 1.
        var inPorts = new PortType[] { ConfigPortObject.TYPE };
        var outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new SearchGroceryProductsByUPCNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views declared the framework has no view index to ask for, and createNodeView
        // throws for any call.
        return 0;
    }

    @Override
    public NodeView<SearchGroceryProductsByUPCNodeModel> createNodeView(final int viewIndex,
            final SearchGroceryProductsByUPCNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new SearchGroceryProductsByUPCNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty Optional keeps the port layout fixed to the arrays built in createNodeModel.
        return Optional.empty();
    }

}
