/*
 * Registers the node: it creates a model with one configuration input and two outputs, a response
 * table and the passed-through configuration, and it supplies the options dialog. The node has no
 * views, and an empty ports builder keeps the port layout fixed.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectserrorevents;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "List a Project’s Error Events" Node.
 *
 */
public class ListAProjectsErrorEventsNodeFactory
    extends ConfigurableNodeFactory<ListAProjectsErrorEventsNodeModel> {

  /**
   * {@inheritDoc}
   */
  @Override
  public ListAProjectsErrorEventsNodeModel createNodeModel(
      NodeCreationConfiguration creationConfig) {
    // This order is what the model relies on: output 0 is the response table and output 1 is the
    // forwarded configuration object.
    PortType[] inPorts = {ConfigPortObject.TYPE};
    PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
    return new ListAProjectsErrorEventsNodeModel(inPorts, outPorts);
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
  public NodeView<ListAProjectsErrorEventsNodeModel> createNodeView(
      final int viewIndex, final ListAProjectsErrorEventsNodeModel nodeModel) {
    // No view index is valid here, since getNrNodeViews returns 0.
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
  protected NodeDialogPane createNodeDialogPane(
      NodeCreationConfiguration creationConfig) {
    return new ListAProjectsErrorEventsNodeDialog();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {//NOSONAR
    // An empty builder means users cannot add or remove ports, so the arrays in createNodeModel
    // stay as given.
    return Optional.empty();
  }
}
