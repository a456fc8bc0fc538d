/*
 * Defines a node with one config-port input and two outputs: a data table and the same config
 * port. It supplies the team-deletion model and its dialog, and it has no views and a fixed port
 * layout.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteateam;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class DeleteATeamNodeFactory extends ConfigurableNodeFactory<DeleteATeamNodeModel> {

    @Override
    public DeleteATeamNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        // The second output passes the input config object through, so later nodes can reuse the
        // same connection settings.
        final PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new DeleteATeamNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // Zero views means the framework has no index to request, so createNodeView below is not
        // expected to be called.
        return 0;
    }

    @Override
    public NodeView<DeleteATeamNodeModel> createNodeView(final int viewIndex, final DeleteATeamNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new DeleteATeamNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder keeps the ports fixed to the arrays set in createNodeModel.
        return Optional.empty();
    }

}
