/*
 * Builds the random-recipes node model with one config port in, and out a data table plus the same
 * config port. It declares no views and supplies a dialog for the parameters. The port layout is
 * fixed because no ports config builder is returned.
 */
package com.bratavan.nodes.spoonacular.operation.getrandomrecipes;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetRandomRecipesNodeFactory extends ConfigurableNodeFactory<GetRandomRecipesNodeModel> {

    @Override
    public GetRandomRecipesNodeModel createNodeModel(
            final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetRandomRecipesNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetRandomRecipesNodeModel> createNodeView(
            final int viewIndex, final GetRandomRecipesNodeModel nodeModel) {
        // With zero views there is no index to request, so this is not expected to be called.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(
            final NodeCreationConfiguration creationConfig) {
        // Creates a fresh dialog with its own settings object. It exchanges values with the model
        // only through saved NodeSettings.
        return new GetRandomRecipesNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
