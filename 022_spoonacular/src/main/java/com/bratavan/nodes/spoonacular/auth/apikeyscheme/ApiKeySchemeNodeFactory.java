/*
 * Registers the API key node: it creates the node model and its settings dialog, and declares that
 * the node has no views.
 */
package com.bratavan.nodes.spoonacular.auth.apikeyscheme;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

public class ApiKeySchemeNodeFactory extends NodeFactory<ApiKeySchemeNodeModel> {

    @Override
    public ApiKeySchemeNodeModel createNodeModel() {
        return new ApiKeySchemeNodeModel();
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views declared, no view should be requested, which is why createNodeView
        // throws.
        return 0;
    }

    @Override
    public NodeView<ApiKeySchemeNodeModel> createNodeView(final int viewIndex, final ApiKeySchemeNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        return new ApiKeySchemeNodeDialog();
    }
}
