/*
 * Registers the create-client-key node with one configuration input port and two outputs: the
 * response table first, then the configuration passed through. It provides a dialog, no views and
 * no user-configurable ports, so the port layout set in createNodeModel is fixed.
 */
package com.bratavan.nodes.sentry.v0.operation.createanewclientkey;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "CreateANewClientKey" Node.
 * Create a new client key
 *
 */
public class CreateANewClientKeyNodeFactory
        extends ConfigurableNodeFactory<CreateANewClientKeyNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public CreateANewClientKeyNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// These arrays must match what the model returns from configure and execute: the table at
		// index 0 and the configuration at index 1.
		final PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
		final PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};

		return new CreateANewClientKeyNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views there is no valid index to pass to createNodeView, which throws for any
        // call.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<CreateANewClientKeyNodeModel> createNodeView(final int viewIndex,
        final CreateANewClientKeyNodeModel nodeModel) {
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
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new CreateANewClientKeyNodeDialog();
    }

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Empty means ports cannot be added or removed, so the creation configuration does not
		// change the ports.
		return Optional.empty();
	}

}
