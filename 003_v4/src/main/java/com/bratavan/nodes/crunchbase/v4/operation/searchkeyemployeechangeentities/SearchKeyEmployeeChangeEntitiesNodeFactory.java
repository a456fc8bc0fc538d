/*
 * Wires the node together. Its model gets one configuration input port and two outputs: the
 * response table, followed by the same configuration object passed through. The node declares zero
 * views and one dialog. Its port layout is fixed because no ports configuration builder is
 * supplied.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchkeyemployeechangeentities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for Search Key Employee Changes node.
 * Search for Key Employee Changes
 */
public class SearchKeyEmployeeChangeEntitiesNodeFactory
        extends ConfigurableNodeFactory<SearchKeyEmployeeChangeEntitiesNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public SearchKeyEmployeeChangeEntitiesNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The input must be a ConfigPortObject; its spec supplies the server URL and the HTTP
        // interceptors the model uses.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE,
                ConfigPortObject.TYPE };

        return new SearchKeyEmployeeChangeEntitiesNodeModel(inPorts, outPorts);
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
    public NodeView<SearchKeyEmployeeChangeEntitiesNodeModel> createNodeView(final int viewIndex,
            final SearchKeyEmployeeChangeEntitiesNodeModel nodeModel) {
        // With zero declared views there is no valid view index, so any request fails here.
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
        return new SearchKeyEmployeeChangeEntitiesNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the user cannot add or remove ports, so the model is always built with the
        // layout hard-coded in createNodeModel.
        return Optional.empty();
    }

}
