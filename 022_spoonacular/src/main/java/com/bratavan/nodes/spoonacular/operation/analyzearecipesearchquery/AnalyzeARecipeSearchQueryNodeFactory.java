/*
 * Creates the node with one input port carrying the connection configuration and two outputs: the
 * response table and that same configuration passed on for chaining to further nodes. The port
 * layout is fixed because no ports configuration builder is offered. The node has a dialog but no
 * views.
 */
package com.bratavan.nodes.spoonacular.operation.analyzearecipesearchquery;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Node factory.
 */
public class AnalyzeARecipeSearchQueryNodeFactory extends ConfigurableNodeFactory<AnalyzeARecipeSearchQueryNodeModel> {

    @Override
    public AnalyzeARecipeSearchQueryNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // Output order matters: the model returns the table first and the input configuration
        // second, matching these types.
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new AnalyzeARecipeSearchQueryNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<AnalyzeARecipeSearchQueryNodeModel> createNodeView(final int viewIndex, final AnalyzeARecipeSearchQueryNodeModel nodeModel) {
        // Not reached while getNrNodeViews returns 0.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new AnalyzeARecipeSearchQueryNodeDialog();
    }

    @Override
    protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
