/*
 * Registers the shows request node with the framework. It creates the model with one configuration
 * input port and two outputs, a data table followed by the passed-through configuration, and
 * supplies the options dialog. It offers no views and no configurable ports, so the port layout is
 * fixed at these types.
 */
package com.bratavan.nodes.spotify.v1.operation.getmultipleshows;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetMultipleShows" Node.
 * Get Spotify catalog information for several shows based on their Spotify IDs.
 *
 */
public class GetMultipleShowsNodeFactory
        extends ConfigurableNodeFactory<GetMultipleShowsNodeModel> {

    @Override
    public GetMultipleShowsNodeModel createNodeModel(
            NodeCreationConfiguration creationConfig) {
        // The single input carries the configuration spec from which the model reads the server
        // URL and lets it add client interceptors.
        final PortType[] inPorts = new PortType[] {
            ConfigPortObject.TYPE
        };
        final PortType[] outPorts = new PortType[] {
            BufferedDataTable.TYPE,
            ConfigPortObject.TYPE
        };
        return new GetMultipleShowsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetMultipleShowsNodeModel> createNodeView(final int viewIndex,
            final GetMultipleShowsNodeModel nodeModel) {
        // Not reached in normal use, because getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(
            NodeCreationConfiguration creationConfig) {
        return new GetMultipleShowsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the ports cannot be added or removed by the user.
        return Optional.empty();
    }

}
