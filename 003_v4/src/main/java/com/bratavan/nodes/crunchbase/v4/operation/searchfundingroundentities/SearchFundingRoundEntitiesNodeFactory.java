/*
 * Creates the "Search Funding Round Entities" node with a fixed port layout and a dialog but no
 * views. There is one config port in, and out come a result table and the same config port.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchfundingroundentities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Search Funding Round Entities" Node.
 */
public class SearchFundingRoundEntitiesNodeFactory
        extends ConfigurableNodeFactory<SearchFundingRoundEntitiesNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public SearchFundingRoundEntitiesNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // One config input port, so the model's getNrInPorts() check always takes the branch that
        // reads and forwards this port.
        PortType [] inPorts = new PortType[] {ConfigPortObject.TYPE};
        // Output order is table first, config second, matching the arrays that configure and
        // execute return.
        PortType [] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new SearchFundingRoundEntitiesNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views the framework does not request one, which is why createNodeView just
        // throws.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<SearchFundingRoundEntitiesNodeModel> createNodeView(final int viewIndex,
            final SearchFundingRoundEntitiesNodeModel nodeModel) {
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
        // Each call gets a fresh dialog with its own settings object.
        return new SearchFundingRoundEntitiesNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // No ports configuration builder, so the port arrays above are the only layout and users
        // cannot add or remove ports.
        return Optional.empty();
    }
}
