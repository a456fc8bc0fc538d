/*
 * Registers the bearer-token node: it supplies the model and the options dialog, and it declares
 * that the node has no views.
 */
package com.bratavan.nodes.sentry.v0.auth.authtoken;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

public class AuthTokenNodeFactory extends NodeFactory<AuthTokenNodeModel> {

  @Override
  public AuthTokenNodeModel createNodeModel() {
    return new AuthTokenNodeModel();
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<AuthTokenNodeModel> createNodeView(final int viewIndex, final AuthTokenNodeModel nodeModel) {
    // With zero views declared there is no valid view index, so any request is rejected.
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane() {
    return new AuthTokenNodeDialog();
  }

}
