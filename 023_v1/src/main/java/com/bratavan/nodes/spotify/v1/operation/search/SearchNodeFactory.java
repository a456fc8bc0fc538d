/*
 * Declares a node with one configuration input and two outputs, a response table and the
 * passed-through configuration, plus the search dialog and no views. The port layout is fixed,
 * because no ports configuration builder is offered.
 */
package com.bratavan.nodes.spotify.v1.operation.search;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class SearchNodeFactory extends ConfigurableNodeFactory<SearchNodeModel> {

    @Override
    public SearchNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The creation configuration is ignored, so every instance gets the same single config
        // input and the same pair of outputs.
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new SearchNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views declared, createNodeView below has no valid index to serve and throws.
        return 0;
    }

    @Override
    public NodeView<SearchNodeModel> createNodeView(final int viewIndex, final SearchNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new SearchNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder leaves the port layout fixed, so users cannot add or remove ports.
        return Optional.empty();
    }

}
