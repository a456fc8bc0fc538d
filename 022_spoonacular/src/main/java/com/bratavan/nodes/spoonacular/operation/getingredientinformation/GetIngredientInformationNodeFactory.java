/*
 * Registers the ingredient-information node with KNIME. It creates a model that has one
 * config-port input and two outputs, a response table and a config port, plus the options dialog.
 * It offers no views and no user-configurable ports.
 */
package com.bratavan.nodes.spoonacular.operation.getingredientinformation;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetIngredientInformationNodeFactory
    extends ConfigurableNodeFactory<GetIngredientInformationNodeModel> {

    @Override
    public GetIngredientInformationNodeModel createNodeModel(
        final NodeCreationConfiguration creationConfig) {
        // With this one-input port list, the model takes its branches that return the table and
        // pass the input config object through unchanged.
        final PortType[] inPorts = {ConfigPortObject.TYPE};
        final PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetIngredientInformationNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetIngredientInformationNodeModel> createNodeView(final int viewIndex,
        final GetIngredientInformationNodeModel nodeModel) {
        // getNrNodeViews returns 0, so no view index is valid, and any call ends here.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetIngredientInformationNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty optional keeps the port layout fixed, so users cannot add or remove ports.
        return Optional.empty();
    }
}
