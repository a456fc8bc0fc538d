/*
 * Wires the food search node into the framework: it creates the model with one configuration input
 * port and two outputs, the result table and the passed-through configuration, and supplies the
 * options dialog.
 */
package com.bratavan.nodes.spoonacular.operation.searchallfood;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;

public class SearchAllFoodNodeFactory extends ConfigurableNodeFactory<SearchAllFoodNodeModel> {

    @Override
    public SearchAllFoodNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        var inPorts = new org.knime.core.node.port.PortType[] { ConfigPortObject.TYPE };
        // Output order has to match the model, which returns the table first and the input config
        // object second.
        var outPorts = new org.knime.core.node.port.PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new SearchAllFoodNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With a view count of 0 the framework requests no views; createNodeView throws if it is
        // called anyway.
        return 0;
    }

    @Override
    public NodeView<SearchAllFoodNodeModel> createNodeView(int viewIndex, SearchAllFoodNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new SearchAllFoodNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // No ports builder, so the ports stay exactly those fixed in createNodeModel.
        return Optional.empty();
    }
}
