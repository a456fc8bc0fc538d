/*
 * Builds the node model with a fixed port layout: one config port in, and out a data table
 * followed by the same config port. It also tells the framework the node has no views, no dialog
 * and no user-editable ports.
 */
package com.bratavan.nodes.spoonacular.operation.getrandomfoodtrivia;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetRandomFoodTriviaNodeFactory extends ConfigurableNodeFactory<GetRandomFoodTriviaNodeModel> {

    @Override
    public GetRandomFoodTriviaNodeModel createNodeModel(
            final NodeCreationConfiguration creationConfig) {
        // The single input must be a config port object, because the model casts its spec to
        // ConfigPortObjectSpec to get the base URL and interceptors.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetRandomFoodTriviaNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetRandomFoodTriviaNodeModel> createNodeView(
            final int viewIndex, final GetRandomFoodTriviaNodeModel nodeModel) {
        // With getNrNodeViews returning 0 there is no view index to ask for, so this is not
        // expected to be called.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return false;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(
            final NodeCreationConfiguration creationConfig) {
        // With hasDialog returning false there is no dialog to build here.
        throw new UnsupportedOperationException();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
