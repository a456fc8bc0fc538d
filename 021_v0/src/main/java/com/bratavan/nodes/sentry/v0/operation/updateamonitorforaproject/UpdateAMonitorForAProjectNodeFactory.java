/*
 * Registers the node with KNIME. It creates the node model with one configuration input port and
 * two outputs, a data table and the passed-through configuration, and it supplies the settings
 * dialog. It offers no views and no user-adjustable ports.
 */
package com.bratavan.nodes.sentry.v0.operation.updateamonitorforaproject;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class UpdateAMonitorForAProjectNodeFactory extends ConfigurableNodeFactory<UpdateAMonitorForAProjectNodeModel> {
    @Override
    public UpdateAMonitorForAProjectNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] {
            ConfigPortObject.TYPE
        };
        // Port 0 carries the response table and port 1 forwards the input configuration. This
        // order matches the arrays returned by the model's configure and execute.
        final PortType[] outPorts = new PortType[] {
            BufferedDataTable.TYPE,
            ConfigPortObject.TYPE
        };
        return new UpdateAMonitorForAProjectNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<UpdateAMonitorForAProjectNodeModel> createNodeView(final int viewIndex,
            final UpdateAMonitorForAProjectNodeModel nodeModel) {
        // Not reached while getNrNodeViews returns 0.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new UpdateAMonitorForAProjectNodeDialog();
    }

    @Override
    protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder keeps the port layout above fixed.
        return Optional.empty();
    }
}
