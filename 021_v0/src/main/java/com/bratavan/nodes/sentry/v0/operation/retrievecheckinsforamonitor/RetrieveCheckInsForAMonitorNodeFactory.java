/*
 * Registers the node: it creates a model with one configuration input and two outputs, a table and
 * a configuration object, and it creates the options dialog. It declares no views and no
 * configurable ports.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievecheckinsforamonitor;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RetrieveCheckInsForAMonitorNodeFactory
        extends ConfigurableNodeFactory<RetrieveCheckInsForAMonitorNodeModel> {

    @Override
    public RetrieveCheckInsForAMonitorNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The creation configuration is ignored, so the port layout is fixed, and the model passes
        // its input configuration object on as the second output.
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new RetrieveCheckInsForAMonitorNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<RetrieveCheckInsForAMonitorNodeModel> createNodeView(final int viewIndex,
        final RetrieveCheckInsForAMonitorNodeModel nodeModel) {
        // The framework does not call this, because getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new RetrieveCheckInsForAMonitorNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty optional means users cannot add or remove ports.
        return Optional.empty();
    }
}
