/*
 * Registers the audiobook-chapters node with KNIME. It creates the model with one config input
 * port and two outputs, a data table plus the passed-through config, and supplies the options
 * dialog. The node has no views and no user-configurable ports.
 */
package com.bratavan.nodes.spotify.v1.operation.getaudiobookchapters;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetAudiobookChaptersNodeFactory extends ConfigurableNodeFactory<GetAudiobookChaptersNodeModel> {

    @Override
    public GetAudiobookChaptersNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Because the factory always supplies exactly one input port, the model's zero-input
        // branches are not taken for nodes created here.
        final PortType[] inPorts = { ConfigPortObject.TYPE };
        final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetAudiobookChaptersNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetAudiobookChaptersNodeModel> createNodeView(int viewIndex, GetAudiobookChaptersNodeModel nodeModel) {
        // getNrNodeViews returns 0, so the framework has no valid view index to request.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetAudiobookChaptersNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
