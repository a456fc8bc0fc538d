/*
 * Registers the node with KNIME. It creates a model with a fixed set of ports: one config input,
 * and two outputs for the response table and the config. It also supplies the options dialog and
 * declares that the node has no views.
 */
package com.bratavan.nodes.newsapi.v2.operation.getsources;

import com.bratavan.nodes.newsapi.v2.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetSourcesNodeFactory extends ConfigurableNodeFactory<GetSourcesNodeModel> {

    @Override
    public GetSourcesNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The same array shapes are used for every node instance; the empty
        // createPortsConfigBuilder below stops users from adding or removing ports.
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetSourcesNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetSourcesNodeModel> createNodeView(final int viewIndex, final GetSourcesNodeModel nodeModel) {
        // getNrNodeViews returns 0, so KNIME has no view index to request here.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetSourcesNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
