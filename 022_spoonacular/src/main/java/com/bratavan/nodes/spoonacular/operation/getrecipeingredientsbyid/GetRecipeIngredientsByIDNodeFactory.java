/*
 * Registers the node: it builds the model with one configuration input port and two outputs,
 * supplies the dialog and declares no views. The port layout is fixed because no ports
 * configuration builder is offered.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipeingredientsbyid;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetRecipeIngredientsByIDNodeFactory extends ConfigurableNodeFactory<GetRecipeIngredientsByIDNodeModel> {

    @Override
    public GetRecipeIngredientsByIDNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = { ConfigPortObject.TYPE };
        // Output order matters: index 0 is the response table and index 1 the passed-through
        // configuration, matching the arrays that the model's execute and configure return.
        final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };

        return new GetRecipeIngredientsByIDNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetRecipeIngredientsByIDNodeModel> createNodeView(final int viewIndex,
                                                                      final GetRecipeIngredientsByIDNodeModel nodeModel) {
        // With zero views declared, any call here throws UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetRecipeIngredientsByIDNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
