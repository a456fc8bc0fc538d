/*
 * Creates the node model with a fixed port layout and supplies the options dialog. The layout is
 * one configuration input and two outputs: a result table, followed by the configuration. The node
 * has no views, and its ports are not user-configurable.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanorganizationmember;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RetrieveAnOrganizationMemberNodeFactory
    extends ConfigurableNodeFactory<RetrieveAnOrganizationMemberNodeModel> {

  @Override
  public RetrieveAnOrganizationMemberNodeModel createNodeModel(
      final NodeCreationConfiguration creationConfig) {
    final PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
    // Output 0 is the response table and output 1 passes the incoming configuration through
    // unchanged; the model returns its results in this same order.
    final PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
    return new RetrieveAnOrganizationMemberNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<RetrieveAnOrganizationMemberNodeModel> createNodeView(
      final int viewIndex, final RetrieveAnOrganizationMemberNodeModel nodeModel) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
    return new RetrieveAnOrganizationMemberNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    // Empty, so the port layout set in createNodeModel cannot be changed by the user.
    return Optional.empty();
  }
}
