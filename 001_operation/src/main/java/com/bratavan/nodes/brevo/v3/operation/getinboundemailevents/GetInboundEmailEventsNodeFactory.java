/*
 * Registers the inbound email events node with KNIME: one config port in, a data table plus the
 * config port out, an options dialog and no views. Port types are fixed in createNodeModel because
 * no configurable-ports builder is supplied.
 */
package com.bratavan.nodes.brevo.v3.operation.getinboundemailevents;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetInboundEmailEvents" Node.
 * 
 */
public class GetInboundEmailEventsNodeFactory
        extends ConfigurableNodeFactory<GetInboundEmailEventsNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetInboundEmailEventsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The model returns the response table first and passes the incoming config object through
        // as the second output, matching this order.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
    	return new GetInboundEmailEventsNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views reported, KNIME should never ask for a view, so createNodeView below
        // only throws.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<GetInboundEmailEventsNodeModel> createNodeView(final int viewIndex,
            final GetInboundEmailEventsNodeModel nodeModel) {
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
        return new GetInboundEmailEventsNodeDialog();
    }

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder means users cannot add or remove ports, so the arrays in
		// createNodeModel are the only layout.
		return Optional.empty();
	}
}
