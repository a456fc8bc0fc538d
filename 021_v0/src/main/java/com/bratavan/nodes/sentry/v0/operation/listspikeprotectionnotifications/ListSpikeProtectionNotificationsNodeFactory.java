/*
 * Creates the model and dialog for the spike protection notifications node; the node has a dialog
 * and no views. The port layout is fixed, with one configuration input and two outputs: a data
 * table and the configuration passed through. Because no port configuration builder is supplied,
 * users cannot change the ports.
 */
package com.bratavan.nodes.sentry.v0.operation.listspikeprotectionnotifications;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "ListSpikeProtectionNotifications" Node.
 */
public class ListSpikeProtectionNotificationsNodeFactory
    extends ConfigurableNodeFactory<ListSpikeProtectionNotificationsNodeModel> {

  @Override
  public ListSpikeProtectionNotificationsNodeModel createNodeModel(
      final NodeCreationConfiguration creationConfig) {
    // Output 0 receives the response table and output 1 receives the input configuration object
    // passed through unchanged.
    final PortType[] inPorts = {ConfigPortObject.TYPE};
    final PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
    return new ListSpikeProtectionNotificationsNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    // No views are declared, so createNodeView is never meant to be reached.
    return 0;
  }

  @Override
  public NodeView<ListSpikeProtectionNotificationsNodeModel> createNodeView(final int viewIndex,
      final ListSpikeProtectionNotificationsNodeModel nodeModel) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
    return new ListSpikeProtectionNotificationsNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    // An empty Optional gives the node no configurable ports, so the arrays above are always used
    // as-is.
    return Optional.empty();
  }
}
