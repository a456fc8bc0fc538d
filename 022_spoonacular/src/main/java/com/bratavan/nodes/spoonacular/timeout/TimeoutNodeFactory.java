/*
 * Registers the timeout node with the framework. It has no views, one dialog (TimeoutNodeDialog)
 * and a model (TimeoutNodeModel).
 */
package com.bratavan.nodes.spoonacular.timeout;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

public class TimeoutNodeFactory extends NodeFactory<TimeoutNodeModel> {

    @Override
    public TimeoutNodeModel createNodeModel() {
        return new TimeoutNodeModel();
    }

    @Override
    protected int getNrNodeViews() {
        // Declares zero views, so the framework should never call createNodeView, which throws.
        return 0;
    }

    @Override
    public NodeView<TimeoutNodeModel> createNodeView(final int viewIndex, final TimeoutNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        return new TimeoutNodeDialog();
    }
}
