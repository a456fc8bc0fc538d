/*
 * Creates the node's model and dialog and fixes its ports. There is one configuration port in, and
 * a data table plus the same configuration port out. No views are offered, and the ports cannot be
 * reconfigured.
 */
package com.bratavan.nodes.spoonacular.operation.mapingredientstogroceryproducts;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "MapIngredientsToGroceryProducts" Node.
 */
public class MapIngredientsToGroceryProductsNodeFactory extends ConfigurableNodeFactory<MapIngredientsToGroceryProductsNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public MapIngredientsToGroceryProductsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The configuration input is at index 0, where the model reads its spec. The outputs put
        // the response table at index 0 and the passed-through configuration at index 1, matching
        // the arrays that execute and configure return.
        final PortType[] inPorts    = new PortType[] { ConfigPortObject.TYPE  };
        final PortType[] outPorts   = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new MapIngredientsToGroceryProductsNodeModel(inPorts, outPorts);
    }


    @Override
    protected int getNrNodeViews() {
        // With zero views declared, the framework has no index to request, which is why
        // createNodeView simply throws.
        return 0;
    }


    @Override
    public NodeView<MapIngredientsToGroceryProductsNodeModel> createNodeView(final int viewIndex,
            final MapIngredientsToGroceryProductsNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }


    @Override
    protected boolean hasDialog() {
        return true;
    }


    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new MapIngredientsToGroceryProductsNodeDialog();
    }


    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means fixed ports, so creationConfig goes unused here and in
        // createNodeModel.
        return Optional.empty();
    }

}
