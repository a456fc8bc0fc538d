/*
 * Builds the page-loads node. Its model has one configuration input port and two outputs: the
 * response table and the forwarded configuration. The node has a settings dialog, no views, and a
 * fixed port layout.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getpageloads;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetPageLoadsNodeFactory extends ConfigurableNodeFactory<GetPageLoadsNodeModel> {

    @Override
    public GetPageLoadsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The input array always has exactly one element, so the model's zero-input branches are
        // not taken for nodes this factory creates.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetPageLoadsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetPageLoadsNodeModel> createNodeView(final int viewIndex, final GetPageLoadsNodeModel nodeModel) {
        // The framework does not request views here because getNrNodeViews returns 0.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetPageLoadsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Returning an empty Optional means users cannot add or remove ports.
        return Optional.empty();
    }

}
