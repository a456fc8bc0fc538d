/*
 * Wires the node together with one config input port, a data table output and a config output. It
 * declares no views and one dialog, and returns no ports configuration builder.
 */
package com.bratavan.nodes.brevo.v3.operation.getprocess;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/** The node factory for the “Get process” node. */
public class GetProcessNodeFactory extends ConfigurableNodeFactory<GetProcessNodeModel> {

    @Override
    public GetProcessNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The input is declared as a ConfigPortObject. GetProcessNodeModel relies on this when it
        // casts the input spec in execute.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetProcessNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetProcessNodeModel> createNodeView(final int viewIndex, final GetProcessNodeModel nodeModel) {
        // getNrNodeViews returns 0, so no view index is valid here.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetProcessNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty Optional means the port layout above is not user-configurable.
        return Optional.empty();
    }
}
