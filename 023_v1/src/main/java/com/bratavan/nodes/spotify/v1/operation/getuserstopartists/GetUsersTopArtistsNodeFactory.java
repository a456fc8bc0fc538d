/*
 * Registers the top-artists node with a fixed port layout: one config port in, and a data table
 * plus a config port out. The node has no views and uses the options dialog.
 * createPortsConfigBuilder returns empty, so only createNodeModel decides the ports.
 */
package com.bratavan.nodes.spotify.v1.operation.getuserstopartists;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetUsersTopArtistsNodeFactory extends ConfigurableNodeFactory<GetUsersTopArtistsNodeModel> {

    @Override
    public GetUsersTopArtistsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetUsersTopArtistsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetUsersTopArtistsNodeModel> createNodeView(int viewIndex, GetUsersTopArtistsNodeModel nodeModel) {
        // getNrNodeViews reports zero views, so every view index is rejected.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetUsersTopArtistsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
