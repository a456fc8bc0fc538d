/*
 * Registers the Get Playlist node: it creates the model with one config-port input and two
 * outputs, the response table and the config object, and supplies the dialog. The node has no
 * views and its ports cannot be changed by the user.
 */
package com.bratavan.nodes.spotify.v1.operation.getplaylist;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

@SuppressWarnings("restriction")
public class GetPlaylistNodeFactory extends ConfigurableNodeFactory<GetPlaylistNodeModel> {

    @Override
    public GetPlaylistNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = {ConfigPortObject.TYPE};
        // Output 0 is the response table; output 1 carries the incoming config object unchanged
        // (see the end of execute).
        PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetPlaylistNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // Zero views, so createNodeView is not expected to be called.
        return 0;
    }

    @Override
    public NodeView<GetPlaylistNodeModel> createNodeView(int viewIndex, GetPlaylistNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetPlaylistNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
