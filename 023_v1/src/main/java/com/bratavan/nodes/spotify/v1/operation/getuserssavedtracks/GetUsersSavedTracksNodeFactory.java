/*
 * Registers the node with the framework. It has one fixed input port for a config object and two
 * outputs, a data table followed by the same config object. It also has the Options dialog and no
 * views, and because createPortsConfigBuilder returns empty, users cannot add or remove ports.
 */
package com.bratavan.nodes.spotify.v1.operation.getuserssavedtracks;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetUsersSavedTracksNodeFactory extends ConfigurableNodeFactory<GetUsersSavedTracksNodeModel> {

    @Override
    public GetUsersSavedTracksNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // Output order matters: the model returns the table at index 0 and the forwarded config at
        // index 1.
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetUsersSavedTracksNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetUsersSavedTracksNodeModel> createNodeView(final int viewIndex,
                                                                 final GetUsersSavedTracksNodeModel nodeModel) {
        // Never reached in practice, since getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetUsersSavedTracksNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
