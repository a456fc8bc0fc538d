/*
 * Creates the node with one configuration input port and two outputs, a data table and the
 * configuration passed on. It also supplies the options dialog and declares that the node has no
 * views.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchpressreferenceentities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Search Press Reference Entities" node.
 */
public class SearchPressReferenceEntitiesNodeFactory extends ConfigurableNodeFactory<SearchPressReferenceEntitiesNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public SearchPressReferenceEntitiesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The model reads only the spec of the first input port and copies that port object to the
        // second output, so the order of these arrays must stay as it is.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new SearchPressReferenceEntitiesNodeModel(inPorts, outPorts);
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
    public NodeView<SearchPressReferenceEntitiesNodeModel> createNodeView(final int viewIndex,
            final SearchPressReferenceEntitiesNodeModel nodeModel) {
        // This is not reached while getNrNodeViews returns 0, since then no view index is valid.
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
        return new SearchPressReferenceEntitiesNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // With no port configuration builder, the ports stay fixed to the arrays set in
        // createNodeModel.
        return Optional.empty();
    }
}
