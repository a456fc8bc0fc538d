/*
 * Creates the node with a fixed port layout: one config-port input and two outputs, the response
 * table followed by the config object passed through. The node has a dialog but no views, and the
 * empty ports configuration builder leaves no ports to add or remove.
 */
package com.bratavan.nodes.spotify.v1.operation.getmultipleaudiobooks;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetMultipleAudiobooksNodeFactory extends ConfigurableNodeFactory<GetMultipleAudiobooksNodeModel> {

    @Override
    public GetMultipleAudiobooksNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetMultipleAudiobooksNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetMultipleAudiobooksNodeModel> createNodeView(int viewIndex, GetMultipleAudiobooksNodeModel nodeModel) {
        // Zero views are declared, so any call here is an error and throws.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetMultipleAudiobooksNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
