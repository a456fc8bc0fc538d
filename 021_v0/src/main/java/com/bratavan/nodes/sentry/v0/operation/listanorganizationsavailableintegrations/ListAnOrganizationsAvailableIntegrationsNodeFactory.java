/*
 * Registers the node with KNIME. The node has one configuration input port and two outputs: the
 * response table, and the incoming configuration passed along unchanged. It supplies the options
 * dialog, has no views and offers no user-adjustable port layout.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsavailableintegrations;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class ListAnOrganizationsAvailableIntegrationsNodeFactory
    extends ConfigurableNodeFactory<ListAnOrganizationsAvailableIntegrationsNodeModel> {

  @Override
  public ListAnOrganizationsAvailableIntegrationsNodeModel createNodeModel(
      final NodeCreationConfiguration creationConfig) {
    // outPorts index 0 is the table and index 1 the forwarded config. The model's execute and
    // configure return their arrays in this same order.
    var inPorts = new PortType[] {ConfigPortObject.TYPE};
    var outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
    return new ListAnOrganizationsAvailableIntegrationsNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<ListAnOrganizationsAvailableIntegrationsNodeModel> createNodeView(final int viewIndex,
      final ListAnOrganizationsAvailableIntegrationsNodeModel nodeModel) {
    // Never reached, because getNrNodeViews reports zero views.
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
    return new ListAnOrganizationsAvailableIntegrationsNodeDialog();
  }

  @Override
  protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
    // An empty builder keeps the port layout above fixed, so the user cannot add or remove ports.
    return Optional.empty();
  }
}
