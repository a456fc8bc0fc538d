/*
 * Wires the node together: one config input port, a table output plus a config output, the options
 * dialog, and no views. The port layout is fixed because no ports configuration builder is
 * offered.
 */
package com.bratavan.nodes.sentry.v0.operation.updateownershipconfigurationforaproject;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/** <code>NodeFactory</code> for the "UpdateOwnershipConfigurationForAProject" Node. */
public class UpdateOwnershipConfigurationForAProjectNodeFactory
	extends ConfigurableNodeFactory<UpdateOwnershipConfigurationForAProjectNodeModel> {

    @Override
    public UpdateOwnershipConfigurationForAProjectNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// The config input is where the model reads its server URL and client interceptors. The
		// second output forwards that same config object downstream.
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new UpdateOwnershipConfigurationForAProjectNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // Reporting zero views means the framework does not request one, so createNodeView below
        // is not expected to run and throws if it is called.
        return 0;
    }

    @Override
    public NodeView<UpdateOwnershipConfigurationForAProjectNodeModel> createNodeView(final int viewIndex, final UpdateOwnershipConfigurationForAProjectNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new UpdateOwnershipConfigurationForAProjectNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty Optional leaves the ports exactly as createNodeModel declares them, with none
        // for the user to add or remove.
        return Optional.empty();
    }
}
