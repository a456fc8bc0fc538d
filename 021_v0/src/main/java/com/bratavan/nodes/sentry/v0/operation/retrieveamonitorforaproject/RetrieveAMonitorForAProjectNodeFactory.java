/*
 * Creates the node's model with fixed ports and its options dialog; the node declares no views and
 * no user-configurable ports.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveamonitorforaproject;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RetrieveAMonitorForAProjectNodeFactory extends ConfigurableNodeFactory<RetrieveAMonitorForAProjectNodeModel> {

    @Override
    public RetrieveAMonitorForAProjectNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // One config port comes in, and a table followed by a config port goes out. The model's
        // execute and configure return arrays in this order, passing the input config through as
        // the second output.
        final PortType [] inPorts = new PortType [] {ConfigPortObject.TYPE};
        final PortType [] outPorts = new PortType [] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new RetrieveAMonitorForAProjectNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * With zero views declared there is no valid view index, so any call is rejected.
     */
    @Override
    public NodeView<RetrieveAMonitorForAProjectNodeModel> createNodeView(final int viewIndex, final RetrieveAMonitorForAProjectNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new RetrieveAMonitorForAProjectNodeDialog();
    }

    /**
     * An empty builder keeps the port layout fixed to what createNodeModel declares.
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
