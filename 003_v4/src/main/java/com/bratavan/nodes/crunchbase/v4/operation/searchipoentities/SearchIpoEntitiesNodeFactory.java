package com.bratavan.nodes.crunchbase.v4.operation.searchipoentities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "SearchIpoEntities" Node.
 * Use this query to generate results for initial public offerings (IPOs) that match the search parameters you specify. This is a POST method endpoint, since it uses a request body rather than URL query parameters.
 *
 */
public class SearchIpoEntitiesNodeFactory
        extends ConfigurableNodeFactory<SearchIpoEntitiesNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public SearchIpoEntitiesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // One config input port. The outputs are the response table, then the incoming config
        // passed through unchanged. The model's output arrays must keep this order.
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new SearchIpoEntitiesNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // This node has no views, so createNodeView is not expected to be called and throws.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<SearchIpoEntitiesNodeModel> createNodeView(final int viewIndex,
                                                               final SearchIpoEntitiesNodeModel nodeModel) {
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
        return new SearchIpoEntitiesNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Ports are fixed here and cannot be configured by the user.
        return Optional.empty();
    }
}
