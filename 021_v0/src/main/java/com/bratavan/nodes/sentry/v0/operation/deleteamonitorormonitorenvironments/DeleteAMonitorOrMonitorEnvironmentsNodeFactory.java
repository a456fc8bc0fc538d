/*
 * Registers the node with KNIME: one config port in, and a data table plus the same config port
 * out, with no views and with the options dialog from
 * DeleteAMonitorOrMonitorEnvironmentsNodeDialog. The port layout is fixed because
 * createPortsConfigBuilder returns empty, so the creation configuration is never read.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteamonitorormonitorenvironments;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class DeleteAMonitorOrMonitorEnvironmentsNodeFactory
        extends ConfigurableNodeFactory<DeleteAMonitorOrMonitorEnvironmentsNodeModel> {

    @Override
    public DeleteAMonitorOrMonitorEnvironmentsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The model returns its input config object as the second output. This port list and the
        // model's execute and configure results must stay in the same order.
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new DeleteAMonitorOrMonitorEnvironmentsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<DeleteAMonitorOrMonitorEnvironmentsNodeModel> createNodeView(final int viewIndex,
            final DeleteAMonitorOrMonitorEnvironmentsNodeModel nodeModel) {
        // Throwing here is consistent with getNrNodeViews returning 0, which means no view index
        // is ever requested.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new DeleteAMonitorOrMonitorEnvironmentsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
