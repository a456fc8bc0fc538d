/*
 * Creates the top-headlines node with fixed ports: one configuration-port input, and outputs of a
 * data table followed by that same configuration port. It supplies the options dialog and offers
 * no views.
 */
package com.bratavan.nodes.newsapi.v2.operation.gettopheadlines;

import com.bratavan.nodes.newsapi.v2.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * The factory for the GetTopHeadlines node.
 */
public class GetTopHeadlinesNodeFactory extends ConfigurableNodeFactory<GetTopHeadlinesNodeModel> {

    @Override
    public GetTopHeadlinesNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The port arrays given here must match the PortObject arrays that the model's execute and
        // configure return.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetTopHeadlinesNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With no views declared, createNodeView below is not expected to be called and throws if
        // it is.
        return 0;
    }

    @Override
    public NodeView<GetTopHeadlinesNodeModel> createNodeView(final int viewIndex, final GetTopHeadlinesNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetTopHeadlinesNodeDialog();
    }

    @Override
    protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the user cannot add or remove ports.
        return Optional.empty();
    }
}
