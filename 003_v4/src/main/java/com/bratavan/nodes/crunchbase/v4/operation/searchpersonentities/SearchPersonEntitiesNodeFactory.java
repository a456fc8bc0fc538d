/*
 * Registers the node with KNIME. Each model gets one ConfigPortObject input and two outputs: the
 * response table, followed by the same configuration object. Each dialog is a new
 * SearchPersonEntitiesNodeDialog, the node has no views, and the empty ports-configuration builder
 * leaves the port layout fixed.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchpersonentities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "SearchPersonEntities" Node.
 */
public class SearchPersonEntitiesNodeFactory
        extends ConfigurableNodeFactory<SearchPersonEntitiesNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public SearchPersonEntitiesNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
    	// These arrays fix the port layout that the model checks through getNrInPorts. When the
    	// model is built here it sees one input port and takes its pass-through branch in
    	// configure and execute.
    	PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
    	PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new SearchPersonEntitiesNodeModel(inPorts, outPorts);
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
    public NodeView<SearchPersonEntitiesNodeModel> createNodeView(final int viewIndex,
            final SearchPersonEntitiesNodeModel nodeModel) {
    	// Paired with getNrNodeViews returning 0, so there is no valid view index to ask for.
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
        return new SearchPersonEntitiesNodeDialog();
    }

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
