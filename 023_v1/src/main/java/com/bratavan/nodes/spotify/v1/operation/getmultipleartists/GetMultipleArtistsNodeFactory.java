/*
 * Creates the model and dialog for the artists request node with a fixed port layout. There is one
 * config input, plus a table output and a config output that the model fills by passing the input
 * config through. The factory provides no views and no configurable ports.
 */
package com.bratavan.nodes.spotify.v1.operation.getmultipleartists;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Factory for the KNIME node 'Get Multiple Artists'.
 */
public class GetMultipleArtistsNodeFactory extends ConfigurableNodeFactory<GetMultipleArtistsNodeModel> {

    /** {@inheritDoc} */
    @Override
    public GetMultipleArtistsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Both port arrays are fixed here; because the ports-configuration builder is empty, the
        // creation configuration is not consulted.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };

        return new GetMultipleArtistsNodeModel(inPorts, outPorts);
    }

    /** {@inheritDoc} */
    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public NodeView<GetMultipleArtistsNodeModel> createNodeView(final int viewIndex,
            final GetMultipleArtistsNodeModel nodeModel) {
        // Views are not supported, which matches the zero view count above.
        throw new UnsupportedOperationException();
    }

    /** {@inheritDoc} */
    @Override
    protected boolean hasDialog() {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetMultipleArtistsNodeDialog();
    }

    /** {@inheritDoc} */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
