/*
 * Creates the categories node with one configuration port in. Its outputs are a response table
 * followed by that configuration port. It has no views and a fixed port layout. It does supply a
 * GetCategoriesNodeDialog, through which users set the query parameters and the result format.
 */
package com.bratavan.nodes.brevo.v3.operation.getcategories;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetCategories" Node.
 * The GetCategories operation.
 *
 */
public class GetCategoriesNodeFactory 
        extends ConfigurableNodeFactory<GetCategoriesNodeModel> {
    /**
     * {@inheritDoc}
     */
    @Override
    public GetCategoriesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = { ConfigPortObject.TYPE };

        // Index 0 is the table and index 1 the passed-through configuration; the model receives
        // these arrays in this order.
        PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
	
        return new GetCategoriesNodeModel(inPorts, outPorts);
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
    public NodeView<GetCategoriesNodeModel> createNodeView(final int viewIndex,
            final GetCategoriesNodeModel nodeModel) {
        // Not reached while getNrNodeViews returns 0.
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
		// A new dialog instance is created on each call, and it keeps its own staging settings.
		return new GetCategoriesNodeDialog();
	}

    /**
     * {@inheritDoc}
     */
    @Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}


	
}
