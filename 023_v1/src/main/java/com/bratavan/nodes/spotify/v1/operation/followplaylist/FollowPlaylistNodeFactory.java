/*
 * Registers the node with KNIME. It creates the model with a fixed port layout: one config-port
 * input, then a response table and a config-port output. It also supplies the dialog and declares
 * no views.
 */
package com.bratavan.nodes.spotify.v1.operation.followplaylist;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class FollowPlaylistNodeFactory extends ConfigurableNodeFactory<FollowPlaylistNodeModel>
{
    @Override
    public FollowPlaylistNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The order of the ports is relied on. The model reads the config spec at input index 0
        // and returns the table at index 0 and the config at index 1.
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new FollowPlaylistNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // Zero views, so KNIME has no reason to call createNodeView, which throws if it is called.
        return 0;
    }

    @Override
    public NodeView<FollowPlaylistNodeModel> createNodeView(final int viewIndex, final FollowPlaylistNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new FollowPlaylistNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the user cannot add or remove ports; the arrays in createNodeModel are the
        // only layout.
        return Optional.empty();
    }
}
