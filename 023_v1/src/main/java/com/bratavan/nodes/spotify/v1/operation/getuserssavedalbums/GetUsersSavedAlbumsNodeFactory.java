/*
 * Tells the node framework how to build this node: one config-port input, two outputs (a data
 * table, then the config passed through), the options dialog, and no views. The ports are fixed
 * because no ports configuration builder is offered.
 */
package com.bratavan.nodes.spotify.v1.operation.getuserssavedalbums;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetUsersSavedAlbumsNodeFactory extends ConfigurableNodeFactory<GetUsersSavedAlbumsNodeModel> {

    @Override
    public GetUsersSavedAlbumsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final var inPorts = new PortType[] { ConfigPortObject.TYPE };
        // Output order must match the arrays returned by the model's execute and configure: table
        // first, then config.
        final var outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetUsersSavedAlbumsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetUsersSavedAlbumsNodeModel> createNodeView(final int viewIndex, final GetUsersSavedAlbumsNodeModel nodeModel) {
        // Not reached in normal use, since getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetUsersSavedAlbumsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
