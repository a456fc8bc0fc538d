/*
 * Creates the node's model with a fixed port layout and its options dialog. The model takes one
 * configuration port in and gives a data table plus the configuration port out, and no node views
 * are offered.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievecheckinsforamonitorbyproject;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "RetrieveCheckInsForAMonitorByProject" node.
 *
 * <p>List a Monitor's Check-Ins by Project</p>
 *
 */
@SuppressWarnings({"restriction", "javadoc"})
public class RetrieveCheckInsForAMonitorByProjectNodeFactory
        extends ConfigurableNodeFactory<RetrieveCheckInsForAMonitorByProjectNodeModel> {

    @Override
    public RetrieveCheckInsForAMonitorByProjectNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // A single configuration input; the model reads the server URL and interceptors from its
        // spec.
        var inPorts = new PortType[]{
                ConfigPortObject.TYPE
        };
        // Output 0 carries the response table and output 1 forwards the incoming configuration
        // object, so later nodes can chain on it.
        var outPorts = new PortType[]{
                BufferedDataTable.TYPE,
                ConfigPortObject.TYPE
        };
        return new RetrieveCheckInsForAMonitorByProjectNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<RetrieveCheckInsForAMonitorByProjectNodeModel> createNodeView(final int i, final RetrieveCheckInsForAMonitorByProjectNodeModel nodeModel) {
        // No view index is valid here, since getNrNodeViews returns 0.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new RetrieveCheckInsForAMonitorByProjectNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty, so users cannot add or remove ports; the layout is the one built in
        // createNodeModel.
        return Optional.empty();
    }
}
