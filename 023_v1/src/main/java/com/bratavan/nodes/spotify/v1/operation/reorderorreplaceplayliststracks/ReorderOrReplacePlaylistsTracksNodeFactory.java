/*
 * Registers the node with KNIME. Its model takes one config port and returns a table plus a config
 * port. The node has a settings dialog, no views and no configurable port groups.
 */
package com.bratavan.nodes.spotify.v1.operation.reorderorreplaceplayliststracks;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class ReorderOrReplacePlaylistsTracksNodeFactory
        extends ConfigurableNodeFactory<ReorderOrReplacePlaylistsTracksNodeModel> {

    @Override
    public ReorderOrReplacePlaylistsTracksNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // With exactly one in-port, the model's getNrInPorts() == 0 branches never apply to nodes
        // made here.
        final PortType[] inPorts = {ConfigPortObject.TYPE};
        // The second output carries the incoming config object forward for downstream nodes.
        final PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new ReorderOrReplacePlaylistsTracksNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With a count of zero, createNodeView is not expected to be called, so it just throws.
        return 0;
    }

    @Override
    public NodeView<ReorderOrReplacePlaylistsTracksNodeModel> createNodeView(final int viewIndex, final ReorderOrReplacePlaylistsTracksNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new ReorderOrReplacePlaylistsTracksNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
