/*
 * Registers the top-tracks node with the KNIME framework. It creates each model with one
 * configuration input port and two outputs, a data table followed by the configuration passed
 * through. The node has the options dialog, no views, and a fixed port layout.
 */
package com.bratavan.nodes.spotify.v1.operation.getanartiststoptracks;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetAnArtistsTopTracksNode" Get an Artist's Top Tracks [Artists].
 */
public class GetAnArtistsTopTracksNodeFactory
        extends ConfigurableNodeFactory<GetAnArtistsTopTracksNodeModel> {

    @Override
    public GetAnArtistsTopTracksNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The model branches on the input count, so these arrays fix the one-in, two-out shape
        // that execute and configure return.
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetAnArtistsTopTracksNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetAnArtistsTopTracksNodeModel> createNodeView(final int viewIndex,
            final GetAnArtistsTopTracksNodeModel nodeModel) {
        // With zero views declared, the framework has no view index to request, and any call here
        // throws.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetAnArtistsTopTracksNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder leaves the port counts fixed, so the user cannot add or remove ports.
        return Optional.empty();
    }

}
