/*
 * KNIME factory for the API key node: it creates APIKeyNodeModel and APIKeyNodeDialog, and
 * declares no views.
 */
package com.bratavan.nodes.ocrspace.v1.auth.apikey;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

public class APIKeyNodeFactory extends NodeFactory<APIKeyNodeModel> {

  @SuppressWarnings("null")
  @Override
  public APIKeyNodeModel createNodeModel() {
    return new APIKeyNodeModel();
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  /**
   * {@inheritDoc}
   *
   * @see #getNrNodeViews()
   */
  @Override
  public NodeView<APIKeyNodeModel> createNodeView(final int viewIndex, final APIKeyNodeModel nodeModel) {
    // No view index is valid, because getNrNodeViews returns 0.
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane() {
    return new APIKeyNodeDialog();
  }

}
