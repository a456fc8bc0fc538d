/*
 * Registers the node with KNIME: a fixed layout of one config input and table-plus-config outputs,
 * the options dialog, and no views.
 */
package com.bratavan.nodes.spotify.v1.operation.getinformationabouttheuserscurrentplayback;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetInformationAboutTheUsersCurrentPlaybackNodeFactory
        extends ConfigurableNodeFactory<GetInformationAboutTheUsersCurrentPlaybackNodeModel> {

    @Override
    public GetInformationAboutTheUsersCurrentPlaybackNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Ports are fixed here with one input, so the model's zero-input branches are not taken
        // for nodes made by this factory.
        PortType[] inPorts = { ConfigPortObject.TYPE };
        PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetInformationAboutTheUsersCurrentPlaybackNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetInformationAboutTheUsersCurrentPlaybackNodeModel> createNodeView(int viewIndex,
            GetInformationAboutTheUsersCurrentPlaybackNodeModel nodeModel) {
        // No view index is valid because getNrNodeViews reports zero; any call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetInformationAboutTheUsersCurrentPlaybackNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the user cannot add or remove ports; creationConfig is ignored by both
        // creation methods.
        return Optional.empty();
    }
}
