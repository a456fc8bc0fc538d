/*
 * Tells the node framework how to build the API-key node: a fresh model for each node, a
 * configuration dialog, and no views.
 */
package com.bratavan.nodes.crunchbase.v4.auth.apikeyauthheader;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

/**
 * <code>NodeFactory</code> for the "ApiKeyAuthHeader" Node.
 * Simple Basic/API Key Auth node
 *
 */
public class ApiKeyAuthHeaderNodeFactory
        extends NodeFactory<ApiKeyAuthHeaderNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public ApiKeyAuthHeaderNodeModel createNodeModel() {
        return new ApiKeyAuthHeaderNodeModel();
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
    public NodeView<ApiKeyAuthHeaderNodeModel> createNodeView(final int viewIndex,
            final ApiKeyAuthHeaderNodeModel nodeModel) {
        // Zero views are declared, so there is no view to return and this throws
        // UnsupportedOperationException.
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
    protected NodeDialogPane createNodeDialogPane() {
        // Each call builds a new dialog with its own settings object.
        return new ApiKeyAuthHeaderNodeDialog();
    }

}
