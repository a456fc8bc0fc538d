/*
 * Creates the node that registers a service hook. It supplies the model with a fixed set of ports
 * and the options dialog, and declares no views. The model receives one configuration input port
 * and produces a data table plus a configuration output port.
 */
package com.bratavan.nodes.sentry.v0.operation.registeranewservicehook;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "RegisterANewServiceHook" Node.
 * Register a new Service Hook for a project.
 *
 */
public class RegisterANewServiceHookNodeFactory 
        extends ConfigurableNodeFactory<RegisterANewServiceHookNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public RegisterANewServiceHookNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
    	// The first output carries the response table. The second passes the incoming
    	// configuration object through to later nodes.
    	final PortType[] inPorts = { ConfigPortObject.TYPE };
    	final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new RegisterANewServiceHookNodeModel(inPorts, outPorts);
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
    public NodeView<RegisterANewServiceHookNodeModel> createNodeView(final int viewIndex,
            final RegisterANewServiceHookNodeModel nodeModel) {
        // getNrNodeViews returns 0, so no view index is valid and every call here fails.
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
    	return new RegisterANewServiceHookNodeDialog();
    }

    @Override
    protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the ports are not user-configurable. The arrays built in
        // createNodeModel are the only ports the node has.
        return Optional.empty();
    }

}
