/*
 * Builds the update-monitor node with one configuration input port and two outputs: the response
 * table and a pass-through of the configuration. It has no views, and it supplies a new dialog
 * each time one is requested.
 */
package com.bratavan.nodes.sentry.v0.operation.updateamonitor;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class UpdateAMonitorNodeFactory extends ConfigurableNodeFactory<UpdateAMonitorNodeModel> {

    @Override
    public UpdateAMonitorNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new UpdateAMonitorNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * getNrNodeViews returns 0, so no view index is valid and any request is rejected.
     */
    @Override
    public NodeView<UpdateAMonitorNodeModel> createNodeView(final int viewIndex, final UpdateAMonitorNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new UpdateAMonitorNodeDialog();
    }

    /**
     * Returning empty means the port layout is fixed and cannot be changed.
     */
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
