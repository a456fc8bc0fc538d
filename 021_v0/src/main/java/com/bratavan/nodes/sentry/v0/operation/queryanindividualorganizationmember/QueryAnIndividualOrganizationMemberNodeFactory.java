/*
 * Registers the node: a model with one configuration input port and two outputs, a data table and
 * the same configuration passed on. It has no views, a dialog, and a fixed port layout.
 */
package com.bratavan.nodes.sentry.v0.operation.queryanindividualorganizationmember;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class QueryAnIndividualOrganizationMemberNodeFactory
  extends
    ConfigurableNodeFactory<QueryAnIndividualOrganizationMemberNodeModel>
{
  @Override
  public QueryAnIndividualOrganizationMemberNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
    final PortType[] inPorts = { ConfigPortObject.TYPE };
    // The second output forwards the incoming configuration so later nodes can reuse it.
    final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
    return new QueryAnIndividualOrganizationMemberNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<QueryAnIndividualOrganizationMemberNodeModel> createNodeView(final int viewIndex, final QueryAnIndividualOrganizationMemberNodeModel nodeModel) {
    // Unreachable in normal use because getNrNodeViews reports zero views.
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
    return new QueryAnIndividualOrganizationMemberNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    // An empty builder leaves the port layout fixed rather than user-configurable.
    return Optional.empty();
  }
}
