/*
 * Registers the audio-features node: it creates the model with a fixed port layout and supplies
 * the options dialog. It also declares that the node has no views and no user-editable ports.
 */
package com.bratavan.nodes.spotify.v1.operation.getaudiofeatures;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetAudioFeaturesNodeFactory extends ConfigurableNodeFactory<GetAudioFeaturesNodeModel> {

    @Override
    public GetAudioFeaturesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // One configuration input; the outputs are the response table and then the forwarded
        // configuration, in the order the model's configure and execute return them.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetAudioFeaturesNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetAudioFeaturesNodeModel> createNodeView(int viewIndex,
        GetAudioFeaturesNodeModel nodeModel) {
        // No view index is valid because getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetAudioFeaturesNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
