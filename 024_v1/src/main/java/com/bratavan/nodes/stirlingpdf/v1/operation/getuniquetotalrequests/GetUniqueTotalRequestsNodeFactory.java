/*
 * Registers the node with the node framework. It creates a model with one configuration input port
 * and two outputs, the response table and the same configuration passed through. It also supplies
 * the options dialog. The node has no views and does not offer port configuration.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getuniquetotalrequests;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetUniqueTotalRequestsNodeFactory extends ConfigurableNodeFactory<GetUniqueTotalRequestsNodeModel> {

    @Override
    public GetUniqueTotalRequestsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // Output 0 is the mapped response table and output 1 is the incoming configuration object,
        // in the order the model returns them.
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetUniqueTotalRequestsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetUniqueTotalRequestsNodeModel> createNodeView(int viewIndex,
            GetUniqueTotalRequestsNodeModel nodeModel) {
        // The view count is zero, so the framework is not expected to ask for a view index.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetUniqueTotalRequestsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the port layout is fixed to the arrays given in
        // `createNodeModel`.
        return Optional.empty();
    }
}
