/*
 * Wires the node together: one configuration-port input, two outputs (a data table and the
 * configuration port object), no views, and CheckUsersSavedTracksNodeDialog as its dialog. Ports
 * are fixed, not user-configurable.
 */
package com.bratavan.nodes.spotify.v1.operation.checkuserssavedtracks;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class CheckUsersSavedTracksNodeFactory extends ConfigurableNodeFactory<CheckUsersSavedTracksNodeModel> {

    @Override
    public CheckUsersSavedTracksNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {

        final PortType[] inPorts = {
                ConfigPortObject.TYPE
                };

        // Order matters: execute and configure return the table first and the input config object
        // second.
        final PortType[] outPorts = {
                BufferedDataTable.TYPE,
                ConfigPortObject.TYPE
                };

        return new CheckUsersSavedTracksNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<CheckUsersSavedTracksNodeModel> createNodeView(
            final int viewIndex, final CheckUsersSavedTracksNodeModel nodeModel) {
        // Not reached through the view mechanism because getNrNodeViews returns 0.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(
            final NodeCreationConfiguration creationConfig) {
        return new CheckUsersSavedTracksNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder leaves the port layout fixed; createNodeModel ignores creationConfig
        // and always builds the same ports.
        return Optional.empty();
    }
}
