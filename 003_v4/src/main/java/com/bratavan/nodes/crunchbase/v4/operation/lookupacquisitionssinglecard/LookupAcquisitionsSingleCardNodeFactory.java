/*
 * Creates the node's model and dialog with fixed ports: one config port in, and a data table plus
 * a config port out. There are no views, and the ports cannot be reconfigured by the user.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupacquisitionssinglecard;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "LookupAcquisitionsSingleCard" Node.
 * 
 * Get an acquisition card, looked up by <strong>entity id</strong> and <strong>card id</strong>.
 *
 */
public class LookupAcquisitionsSingleCardNodeFactory
        extends ConfigurableNodeFactory<LookupAcquisitionsSingleCardNodeModel> {

	/**
     * {@inheritDoc}
     */
    @Override
    public LookupAcquisitionsSingleCardNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
    	// The single input carries the connection configuration. The output order is the response
    	// table first, then the config object passed through.
    	PortType[] inPorts = new PortType[]{ ConfigPortObject.TYPE };
    	PortType[] outPorts = new PortType[]{ BufferedDataTable.TYPE, ConfigPortObject.TYPE };
    	return new LookupAcquisitionsSingleCardNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // Zero views, so the framework never calls createNodeView.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<LookupAcquisitionsSingleCardNodeModel> createNodeView(
            final int viewIndex, final LookupAcquisitionsSingleCardNodeModel nodeModel) {
        // This is unreachable while getNrNodeViews returns 0.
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
        return new LookupAcquisitionsSingleCardNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the port layout cannot be changed; createNodeModel always uses
        // the arrays above.
        return Optional.empty();
    }

}
