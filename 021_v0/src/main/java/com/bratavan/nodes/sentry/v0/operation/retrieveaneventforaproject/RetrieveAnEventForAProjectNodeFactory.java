/*
 * Creates the node's model and dialog with a fixed port layout: one configuration port in, and a
 * data table plus a configuration port out. No views are offered, and the ports cannot be
 * reconfigured, so the creation configuration does not shape them.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveaneventforaproject;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "RetrieveAnEventForAProject" Node.
 *
 *
 */
public class RetrieveAnEventForAProjectNodeFactory
        extends ConfigurableNodeFactory<RetrieveAnEventForAProjectNodeModel> {

    /**
     * {@inheritDoc}
     */
	@Override
    public RetrieveAnEventForAProjectNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// The output order, table first and configuration second, must match the arrays returned
		// by the model's execute and configure.
		PortType[] inPorts = { ConfigPortObject.TYPE };
		PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new RetrieveAnEventForAProjectNodeModel(inPorts, outPorts);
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
    public NodeView<RetrieveAnEventForAProjectNodeModel> createNodeView(final int viewIndex,
            final RetrieveAnEventForAProjectNodeModel nodeModel) {
    	// getNrNodeViews returns 0, so no view index is valid.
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
		return new RetrieveAnEventForAProjectNodeDialog();
    }
    
    /**
     * An empty builder keeps the ports fixed at those set in createNodeModel.
     */
    @Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// no configurable ports
		return Optional.empty();
	}
}
