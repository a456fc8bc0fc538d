/*
 * Registers the add-tracks node. It creates the model with one config input port and two outputs,
 * a data table and the config object passed on, and it supplies the options dialog. The node has
 * no views, so createNodeView throws. The empty ports builder means users cannot add or remove
 * ports.
 */
package com.bratavan.nodes.spotify.v1.operation.addtrackstoplaylist;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class AddTracksToPlaylistNodeFactory extends ConfigurableNodeFactory<AddTracksToPlaylistNodeModel> {
    @Override
    public AddTracksToPlaylistNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Output order matters: execute returns the response table first and the input config
        // object second, matching these types.
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new AddTracksToPlaylistNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<AddTracksToPlaylistNodeModel> createNodeView(final int viewIndex,
        final AddTracksToPlaylistNodeModel nodeModel) {
        throw new UnsupportedOperationException();//i.e. no node view
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new AddTracksToPlaylistNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
