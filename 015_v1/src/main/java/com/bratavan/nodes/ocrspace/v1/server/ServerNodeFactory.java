/*
 * Creates the Server node's model and dialog, and says the node has a dialog but no views.
 */
package com.bratavan.nodes.ocrspace.v1.server;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

/**
 * <code>NodeFactory</code> for the "Server" Node.
 *
 */
public class ServerNodeFactory extends NodeFactory<ServerNodeModel> {

    @Override
    public ServerNodeModel createNodeModel() {
        return new ServerNodeModel();
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<ServerNodeModel> createNodeView(final int viewIndex, final ServerNodeModel nodeModel) {
        // Never called, since getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        return new ServerNodeDialog();
    }
}
