/*
 * Creates the node's parts for the framework: a model with one configuration input port and two
 * outputs, a dialog, and no views. The port layout is fixed because no ports configuration builder
 * is offered.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsmetricalertrules;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

// This is a node factory for List an organization's metric alert rules nodes.
public class ListAnOrganizationsMetricAlertRulesNodeFactory
    extends ConfigurableNodeFactory<ListAnOrganizationsMetricAlertRulesNodeModel> {

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("unchecked")
  @Override
  public ListAnOrganizationsMetricAlertRulesNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {

    // Output order matters: the model returns the response table first and hands the incoming
    // configuration object on through the second port.
    PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
    PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
    return new ListAnOrganizationsMetricAlertRulesNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    // Zero views are declared, and createNodeView throws if it is called anyway.
    return 0;
  }

  @Override
  public NodeView<ListAnOrganizationsMetricAlertRulesNodeModel> createNodeView(final int viewIndex,
                                                                               final ListAnOrganizationsMetricAlertRulesNodeModel nodeModel) {
    // No node view available
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {

    return new ListAnOrganizationsMetricAlertRulesNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    // An empty result means the user cannot add or remove ports, so the arrays built in
    // createNodeModel stay the node's only layout.
    return Optional.empty();
  }
}
