/*
 * Registers the node with KNIME. The model is built with one configuration port in and two ports
 * out: a table followed by a configuration port. The factory also provides the options dialog,
 * declares no views and has no configurable ports, so the port layout is fixed.
 */
package com.bratavan.nodes.sentry.v0.operation.listanissueshashes;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "ListAnIssuesHashesNode" – List a Issues Hashes.
 */
public class ListAnIssuesHashesNodeFactory
    extends ConfigurableNodeFactory<ListAnIssuesHashesNodeModel> {

  @Override
  public ListAnIssuesHashesNodeModel createNodeModel(
      final NodeCreationConfiguration creationConfig) {
    final PortType[] inPorts = {ConfigPortObject.TYPE};
    // This order matches the model, which returns the response table first and then the incoming
    // configuration object.
    final PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
    return new ListAnIssuesHashesNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    // With zero views declared, createNodeView is not expected to be called, and it throws if it
    // is.
    return 0;
  }

  @Override
  public NodeView<ListAnIssuesHashesNodeModel> createNodeView(int viewIndex,
      ListAnIssuesHashesNodeModel nodeModel) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
    return new ListAnIssuesHashesNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    // An empty builder means users cannot add or remove ports.
    return Optional.empty();
  }
}
