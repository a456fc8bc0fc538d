/*
 * Wires the node's model and dialog together and fixes its ports: one configuration-port input and
 * two outputs, a data table and the passed-through configuration. It declares no views and offers
 * no port configuration, so the creation configuration has no effect on what is built.
 */
package com.bratavan.nodes.spoonacular.operation.createrecipecard;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class CreateRecipeCardNodeFactory extends ConfigurableNodeFactory<CreateRecipeCardNodeModel> {

    @Override
    public CreateRecipeCardNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // With exactly one input, the model's configure and execute take their one-input branch
        // and return two port objects, matching these two outputs.
        PortType[] inPorts = {ConfigPortObject.TYPE};
        PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new CreateRecipeCardNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // Zero views are declared, so no view index is valid.
        return 0;
    }

    @Override
    public NodeView<CreateRecipeCardNodeModel> createNodeView(final int viewIndex, final CreateRecipeCardNodeModel nodeModel) {
        // Because zero views are declared, any index is out of range and the method throws.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new CreateRecipeCardNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder leaves the port layout fixed, so the user cannot add or remove ports.
        return Optional.empty();
    }
}
