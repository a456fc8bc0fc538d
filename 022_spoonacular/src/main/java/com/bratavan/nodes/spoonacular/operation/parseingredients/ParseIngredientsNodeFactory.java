/*
 * Wires the Parse Ingredients node into KNIME. It builds the model with one configuration input
 * port and two outputs: a response table and that configuration. It also supplies the options
 * dialog. No views are declared and the port layout is fixed, so the creation configuration passed
 * in is never read.
 */
package com.bratavan.nodes.spoonacular.operation.parseingredients;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Factory for the "Parse Ingredients" node.
 */
public class ParseIngredientsNodeFactory extends ConfigurableNodeFactory<ParseIngredientsNodeModel> {

    @Override
    public ParseIngredientsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The config object goes on to the second output, so later nodes can reuse the same
        // configuration.
        PortType[] inPorts = {ConfigPortObject.TYPE};
        PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new ParseIngredientsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<ParseIngredientsNodeModel> createNodeView(int viewIndex, ParseIngredientsNodeModel nodeModel) {
        // getNrNodeViews reports zero views, so there is no valid index to serve here.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new ParseIngredientsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the user cannot add or remove the ports fixed in createNodeModel.
        return Optional.empty();
    }
}
