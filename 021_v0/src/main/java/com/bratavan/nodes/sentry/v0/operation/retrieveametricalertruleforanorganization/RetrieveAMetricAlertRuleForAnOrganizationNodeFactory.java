/*
 * Creates the node model with a fixed port layout of one configuration input, a data table output
 * and a configuration output, and supplies the options dialog. No views are offered, and no ports
 * configuration builder is returned, so users cannot add or remove ports.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveametricalertruleforanorganization;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RetrieveAMetricAlertRuleForAnOrganizationNodeFactory extends ConfigurableNodeFactory<RetrieveAMetricAlertRuleForAnOrganizationNodeModel> {

  @Override
  public RetrieveAMetricAlertRuleForAnOrganizationNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
    // The model passes the input configuration object back out on the second output, so it can
    // feed further nodes of this kind.
    final PortType[] inPorts = { ConfigPortObject.TYPE };
    final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
    return new RetrieveAMetricAlertRuleForAnOrganizationNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<RetrieveAMetricAlertRuleForAnOrganizationNodeModel> createNodeView(final int viewIndex, final RetrieveAMetricAlertRuleForAnOrganizationNodeModel nodeModel) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
    return new RetrieveAMetricAlertRuleForAnOrganizationNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    return Optional.empty();
  }
}
