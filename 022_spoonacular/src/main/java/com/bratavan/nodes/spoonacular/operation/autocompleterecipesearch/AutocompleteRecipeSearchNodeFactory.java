/*
 * Creates the node's model and dialog with a fixed port layout: one ConfigPortObject input, and
 * outputs of a data table followed by the same config port object type. The node declares zero
 * views, and the empty ports configuration builder means users cannot add or remove ports.
 */
package com.bratavan.nodes.spoonacular.operation.autocompleterecipesearch;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class AutocompleteRecipeSearchNodeFactory extends ConfigurableNodeFactory<AutocompleteRecipeSearchNodeModel> {

    @Override
    public AutocompleteRecipeSearchNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The model receives these arrays, and its getNrInPorts checks depend on the single input
        // declared here.
        final PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new AutocompleteRecipeSearchNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<AutocompleteRecipeSearchNodeModel> createNodeView(final int viewIndex,
            final AutocompleteRecipeSearchNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new AutocompleteRecipeSearchNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
