/*
 * Creates the node model with one config-port input and two outputs, a data table followed by the
 * config port. It also supplies the options dialog and declares no views and no user-configurable
 * ports. The port order set here is the order the model relies on: input 0 is read as the
 * connection configuration, and the outputs are returned as table, then config.
 */
package com.bratavan.nodes.brevo.v3.operation.addcredits;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the node adding credits to a reseller’s child account.
 *
 */
public class AddCreditsNodeFactory
        extends ConfigurableNodeFactory<AddCreditsNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public AddCreditsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // A single input port is always declared here, so the model's getNrInPorts() == 0 branches
        // are not taken for nodes made by this factory.
        PortType[] inPorts = {ConfigPortObject.TYPE};
        PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new AddCreditsNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<AddCreditsNodeModel> createNodeView(final int viewIndex,
        final AddCreditsNodeModel nodeModel) {
       // No views are declared, so any requested view index is rejected with this exception.
       throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hasDialog() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new AddCreditsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // With no ports configuration builder, users cannot add or remove ports, and the arrays in
        // createNodeModel are the only port layout.
        return Optional.empty();
    }
}
