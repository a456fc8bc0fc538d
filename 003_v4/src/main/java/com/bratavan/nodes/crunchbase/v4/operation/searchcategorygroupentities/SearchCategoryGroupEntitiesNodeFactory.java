/*
 * Registers the node with KNIME. The model gets one config input port and two outputs, the
 * response table and the passed-through config. The node has no views, and its options dialog is
 * the dialog class. The port layout is fixed in code rather than configurable by the user.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchcategorygroupentities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the node which sends a search request to "/searches/category_groups".
 *
 */
public class SearchCategoryGroupEntitiesNodeFactory
        extends ConfigurableNodeFactory<SearchCategoryGroupEntitiesNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public SearchCategoryGroupEntitiesNodeModel createNodeModel(
	    final NodeCreationConfiguration creationConfig) {
		// The input carries the connection configuration, whose spec execute reads for the server
		// URL and client interceptors.
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		// The order matters: the model returns the table at index 0 and forwards the incoming
		// config object at index 1.
		final PortType[] outPorts =
				new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new SearchCategoryGroupEntitiesNodeModel(inPorts, outPorts);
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
    public NodeView<SearchCategoryGroupEntitiesNodeModel> createNodeView(
        final int viewIndex,
        final SearchCategoryGroupEntitiesNodeModel nodeModel) {
        // getNrNodeViews returns 0, so no view index is valid and every request is rejected.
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
    protected NodeDialogPane createNodeDialogPane(
	    final NodeCreationConfiguration creationConfig) {
        return new SearchCategoryGroupEntitiesNodeDialog();
    }

    @Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty optional means no port configuration builder; the arrays in createNodeModel
        // alone decide the ports.
        return Optional.empty();
    }

}
