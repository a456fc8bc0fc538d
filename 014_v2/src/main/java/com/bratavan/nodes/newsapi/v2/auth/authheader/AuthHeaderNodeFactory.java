/*
 * Registers the API-key header node with the framework by creating its model and its options
 * dialog; the node declares no views.
 */
package com.bratavan.nodes.newsapi.v2.auth.authheader;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

public class AuthHeaderNodeFactory extends NodeFactory<AuthHeaderNodeModel> {

    @Override
    public AuthHeaderNodeModel createNodeModel() {
        return new AuthHeaderNodeModel();
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<AuthHeaderNodeModel> createNodeView(final int viewIndex, final AuthHeaderNodeModel nodeModel) {
        // getNrNodeViews returns 0, so no view index is valid.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        return new AuthHeaderNodeDialog();
    }
}
