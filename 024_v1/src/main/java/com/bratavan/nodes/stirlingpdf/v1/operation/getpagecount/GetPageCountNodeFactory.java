/*
 * Creates the page-count node with one config in-port and two out-ports: a result table and the
 * passed-through config. It has a dialog, no views, and a fixed port layout.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getpagecount;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetPageCountNodeFactory extends ConfigurableNodeFactory<GetPageCountNodeModel> {

    @Override
    public GetPageCountNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // The order must match what the model returns: the table first, then the config object.
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetPageCountNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views, createNodeView should not be called, which is why it throws.
        return 0;
    }

    @Override
    public NodeView<GetPageCountNodeModel> createNodeView(final int viewIndex, final GetPageCountNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetPageCountNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the user cannot add or remove ports, so the arrays above are the
        // only port layout.
        return Optional.empty();
    }
}
