/*
 * Creates the restaurant search node from its model and options dialog. The model gets one input
 * port carrying a config object and two outputs: the response table and the same config object
 * passed on. The node has no views, and its port setup cannot be changed by the user.
 */
package com.bratavan.nodes.spoonacular.operation.searchrestaurants;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "SearchRestaurants" Node.
 */
public class SearchRestaurantsNodeFactory extends ConfigurableNodeFactory<SearchRestaurantsNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public SearchRestaurantsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // This layout has to match the model, whose execute returns the table followed by the
        // incoming config object when there is one input port.
        PortType[] inPorts = new PortType[1];
        inPorts[0] = ConfigPortObject.TYPE;
        PortType[] outPorts = new PortType[2];
        outPorts[0] = BufferedDataTable.TYPE;
        outPorts[1] = ConfigPortObject.TYPE;
        return new SearchRestaurantsNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views declared, the framework has no view index to pass, so createNodeView is
        // not expected to be called.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<SearchRestaurantsNodeModel> createNodeView(final int viewIndex,
        final SearchRestaurantsNodeModel nodeModel) {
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
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        // Each call creates a new dialog; the creation configuration is not used.
        return new SearchRestaurantsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the ports are fixed to the arrays built in createNodeModel.
        return Optional.empty();
    }

}
