/*
 * Registers the chapters node with the platform. It creates the model with fixed ports: one
 * configuration input, plus two outputs for the response table and the passed-through
 * configuration. It also supplies the options dialog, declares no views and offers no
 * user-configurable ports.
 */
package com.bratavan.nodes.spotify.v1.operation.getseveralchapters;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetSeveralChapters" Node.
 * Get Spotify catalog information for several audiobook chapters identified by their Spotify IDs.
 *
 */
public class GetSeveralChaptersNodeFactory extends ConfigurableNodeFactory<GetSeveralChaptersNodeModel> {

    @Override
    public GetSeveralChaptersNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        // The order of these ports matters, because the model returns its table at output 0 and
        // the input configuration object at output 1.
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetSeveralChaptersNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetSeveralChaptersNodeModel> createNodeView(final int viewIndex,
            final GetSeveralChaptersNodeModel nodeModel) {
        // getNrNodeViews reports zero views, so there is no valid view index to pass here.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetSeveralChaptersNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the user cannot change the port layout.
        return Optional.empty();
    }
}
