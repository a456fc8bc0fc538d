/*
 * Creates the node with fixed ports: one connection-configuration input, plus a data-table output
 * and a second output that forwards that configuration. It provides the options dialog and no
 * views.
 */
package com.bratavan.nodes.spoonacular.operation.classifygroceryproductbulk;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "ClassifyGroceryProductBulk" Node.
 *
 */
public class ClassifyGroceryProductBulkNodeFactory extends ConfigurableNodeFactory<ClassifyGroceryProductBulkNodeModel> {

    @Override
    public ClassifyGroceryProductBulkNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Every model built here has exactly one input port, so the model's zero-input branches
        // never apply to nodes from this factory.
        var inPorts = new PortType[] { ConfigPortObject.TYPE };
        var outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new ClassifyGroceryProductBulkNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // Because zero views are declared, the framework has no index to request, and
        // createNodeView throws if it is ever called.
        return 0;
    }

    @Override
    public NodeView<ClassifyGroceryProductBulkNodeModel> createNodeView(final int viewIndex,
            final ClassifyGroceryProductBulkNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new ClassifyGroceryProductBulkNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the user cannot add or remove ports, so the arrays above stay as
        // they are.
        return Optional.empty();
    }

}
