/*
 * Creates the disable-spike-protection node with a fixed port layout: one config-port input and
 * two outputs, a data table followed by a config port. It supplies the options dialog and declares
 * no views.
 */
package com.bratavan.nodes.sentry.v0.operation.disablespikeprotection;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class DisableSpikeProtectionNodeFactory extends ConfigurableNodeFactory<DisableSpikeProtectionNodeModel> {

    @Override
    public DisableSpikeProtectionNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The order of the output ports must match the model's result array, which puts the
        // response table first and the forwarded config port second.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };

        return new DisableSpikeProtectionNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<DisableSpikeProtectionNodeModel> createNodeView(final int viewIndex,
            final DisableSpikeProtectionNodeModel nodeModel) {
        // getNrNodeViews reports zero views, so no view index is valid.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new DisableSpikeProtectionNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder gives the node no configurable ports, so the ports built in
        // createNodeModel are the only layout.
        return Optional.empty();
    }

}
