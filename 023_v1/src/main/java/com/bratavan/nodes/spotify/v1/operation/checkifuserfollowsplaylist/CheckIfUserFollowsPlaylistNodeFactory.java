/*
 * Creates the node with one config-port input and two outputs, a data table followed by the config
 * port passed through. It also supplies the options dialog and declares no views.
 * createPortsConfigBuilder returns empty, so the ports are fixed and creationConfig is never read.
 */
package com.bratavan.nodes.spotify.v1.operation.checkifuserfollowsplaylist;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class CheckIfUserFollowsPlaylistNodeFactory extends ConfigurableNodeFactory<CheckIfUserFollowsPlaylistNodeModel> {

    @SuppressWarnings("unchecked")
    @Override
    public CheckIfUserFollowsPlaylistNodeModel createNodeModel(NodeCreationConfiguration
            creationConfig) {
        final PortType[] inPorts = {ConfigPortObject.TYPE};
        // Output order matches the array the model returns: response table first, then the
        // incoming config object.
        final PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new CheckIfUserFollowsPlaylistNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views declared, any index passed to createNodeView is out of range, so that
        // method throws.
        return 0;
    }

    @Override
    public NodeView<CheckIfUserFollowsPlaylistNodeModel> createNodeView(int viewIndex, CheckIfUserFollowsPlaylistNodeModel
            nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new CheckIfUserFollowsPlaylistNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
