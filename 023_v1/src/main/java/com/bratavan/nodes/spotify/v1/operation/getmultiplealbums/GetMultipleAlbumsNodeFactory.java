/*
 * Registers the get-multiple-albums node with KNIME. It fixes a single config port as input and a
 * data table plus the passed-through config port as outputs, and it supplies the options dialog
 * but no views.
 */
package com.bratavan.nodes.spotify.v1.operation.getmultiplealbums;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetMultipleAlbumsNodeFactory extends ConfigurableNodeFactory<GetMultipleAlbumsNodeModel> {

    @Override
    public GetMultipleAlbumsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        // Output 0 is the response table and output 1 is the config object; the model's execute
        // and configure return their results in this order.
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetMultipleAlbumsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetMultipleAlbumsNodeModel> createNodeView(int viewIndex, GetMultipleAlbumsNodeModel nodeModel) {
        // getNrNodeViews returns 0, so KNIME never asks for a view.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetMultipleAlbumsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder leaves the fixed port layout above unchangeable by the user.
        return Optional.empty();
    }
}
