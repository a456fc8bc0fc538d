/*
 * Registers the top-news node with KNIME by creating a model with one configuration input and two
 * outputs, a data table plus the configuration, supplying the options dialog and declaring no
 * views.
 */
package com.bratavan.nodes.worldnewsapi.v1.operation.topnews;

import com.bratavan.nodes.worldnewsapi.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Top News" Node.
 */
@SuppressWarnings("restriction")
public class TopNewsNodeFactory extends ConfigurableNodeFactory<TopNewsNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public TopNewsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The port layout is fixed in code; because createPortsConfigBuilder returns empty, these
        // arrays are the only layout the model receives.
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        final PortType[] outPorts =
                new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new TopNewsNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views declared, there is no valid index for createNodeView, which throws for
        // any call.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<TopNewsNodeModel> createNodeView(final int viewIndex,
                                                     final TopNewsNodeModel nodeModel) {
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
        return new TopNewsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means users cannot add or remove ports on this node.
        return Optional.empty();
    }
}
