/*
 * Registers the recipe information node. It creates a model with one configuration input port and
 * two outputs, a data table followed by a configuration port, and supplies the options dialog. The
 * node has no views, and its port layout is fixed because no ports configuration builder is
 * offered.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipeinformation;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Get Recipe Information" Node.
 * 
 */
public class GetRecipeInformationNodeFactory extends ConfigurableNodeFactory<GetRecipeInformationNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetRecipeInformationNodeModel
            createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Port order matters: the model reads the configuration from input 0, returns the response
        // table first and returns the passed-through configuration second.
        final PortType[] inPorts = {ConfigPortObject.TYPE};
        final PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetRecipeInformationNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<GetRecipeInformationNodeModel> createNodeView(final int viewIndex,
            final GetRecipeInformationNodeModel nodeModel) {
        // getNrNodeViews returns 0, so there is no valid view index to serve.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hasDialog() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetRecipeInformationNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty, so the user cannot add or remove ports; the arrays in createNodeModel define
        // them.
        return Optional.empty();
    }
}
