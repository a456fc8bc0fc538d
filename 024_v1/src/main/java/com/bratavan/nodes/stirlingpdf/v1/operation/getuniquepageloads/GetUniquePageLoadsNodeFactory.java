/*
 * Creates the node's model and dialog with a fixed port layout: one config port in, and a data
 * table plus a config port out. No views are offered. Returning no ports configuration builder
 * keeps the ports fixed instead of letting the user configure them.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getuniquepageloads;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetUniquePageLoads" Node.
 * 
 *
 * This node factory is used to create the nodes model, view (if any), and
 * dialog (if any). 
 */
public class GetUniquePageLoadsNodeFactory extends ConfigurableNodeFactory<GetUniquePageLoadsNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetUniquePageLoadsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// This order must match what the model returns: output 0 is the response table and output
		// 1 passes the incoming config object on.
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new GetUniquePageLoadsNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // Zero views are declared, so createNodeView throws if it is ever called.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<GetUniquePageLoadsNodeModel> createNodeView(final int viewIndex,
            final GetUniquePageLoadsNodeModel nodeModel) {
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
        // Each call returns a new dialog with its own settings buffer.
        return new GetUniquePageLoadsNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    	return Optional.empty();
    }
}
