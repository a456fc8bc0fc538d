/*
 * Creates the node with one configuration input port and two outputs, a data table and the
 * forwarded configuration, together with its options dialog. It declares no views and no
 * configurable ports.
 */
package com.bratavan.nodes.spotify.v1.operation.getseveraltracks;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Spotify" Node.
 */
public class GetSeveralTracksNodeFactory extends ConfigurableNodeFactory<GetSeveralTracksNodeModel> {

	@Override
    public GetSeveralTracksNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType inPorts[] = { ConfigPortObject.TYPE };
        // Output 0 carries the response table, and output 1 passes the incoming configuration
        // object on to the next node.
        final PortType outPorts[] = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetSeveralTracksNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views declared, createNodeView is not expected to be called, which is why it
        // throws.
        return 0;
    }

    @Override
    public NodeView<GetSeveralTracksNodeModel> createNodeView(final int viewIndex, final GetSeveralTracksNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetSeveralTracksNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
