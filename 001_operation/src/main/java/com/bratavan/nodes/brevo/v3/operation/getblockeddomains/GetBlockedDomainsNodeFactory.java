/*
 * Creates the model for a node that takes one configuration port in and gives two ports out: a
 * response table, then that same configuration object passed through. The node declares no views,
 * no dialog and a fixed port layout. Because of this, the dialog and view factory methods are not
 * expected to be called, and they throw if they are.
 */
package com.bratavan.nodes.brevo.v3.operation.getblockeddomains;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetBlockedDomains" Node.
 * The GetBlockedDomains operation.
 *
 */
public class GetBlockedDomainsNodeFactory 
        extends ConfigurableNodeFactory<GetBlockedDomainsNodeModel> {
    /**
     * {@inheritDoc}
     */
    @Override
    public GetBlockedDomainsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = { ConfigPortObject.TYPE };

        // Order matters here. The model returns the table at index 0 and the incoming
        // configuration object at index 1.
        PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
	
        return new GetBlockedDomainsNodeModel(inPorts, outPorts);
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
    public NodeView<GetBlockedDomainsNodeModel> createNodeView(final int viewIndex,
            final GetBlockedDomainsNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
	protected boolean hasDialog() {
		return false;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		throw new UnsupportedOperationException();
	}

    /**
     * {@inheritDoc}
     */
    @Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty result keeps the port layout fixed to the two arrays built in createNodeModel.
		return Optional.empty();
	}


	
}
