/*
 * Registers the food video search node with KNIME. It creates the model with one configuration
 * input port and with a table plus a configuration output, supplies the options dialog, and
 * declares no views and no user-adjustable ports.
 */
package com.bratavan.nodes.spoonacular.operation.searchfoodvideos;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "SearchFoodVideos" Node.
 * Get food videos
 *
 */
public class SearchFoodVideosNodeFactory
        extends ConfigurableNodeFactory<SearchFoodVideosNodeModel> {


    /**
     * {@inheritDoc}
     */
    @Override
    public SearchFoodVideosNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The port types are fixed here. The model returns one object per output port: the table
        // first, then the passed-through configuration.
        final PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new SearchFoodVideosNodeModel(inPorts, outPorts);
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
    public NodeView<SearchFoodVideosNodeModel> createNodeView(final int viewIndex, final SearchFoodVideosNodeModel nodeModel) {
        // Zero views are declared, so no view index is valid.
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
        return new SearchFoodVideosNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the user cannot change the port layout, so creationConfig carries no port
        // choices.
        return Optional.empty();
    }
}
