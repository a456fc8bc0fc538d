/*
 * Registers the spike protection notification update node with the framework by pairing its model
 * with its options dialog. The node has fixed ports: one config port in, and a data table plus the
 * config port out. It offers no views and no port configuration.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaspikeprotectionnotificationaction;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class UpdateASpikeProtectionNotificationActionNodeFactory extends ConfigurableNodeFactory<UpdateASpikeProtectionNotificationActionNodeModel> {

  @Override
  public UpdateASpikeProtectionNotificationActionNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
    // The single input is a config port whose spec supplies the server URL and HTTP interceptors
    // to the model.
    PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
    // Order matters: execute and configure return the response table first and the passed-through
    // config second.
    PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};

    return new UpdateASpikeProtectionNotificationActionNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    // Reporting zero views means there is no view index for createNodeView to serve, so that
    // method just throws.
    return 0;
  }

  @Override
  public NodeView<UpdateASpikeProtectionNotificationActionNodeModel> createNodeView(int viewIndex, UpdateASpikeProtectionNotificationActionNodeModel nodeModel) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
    return new UpdateASpikeProtectionNotificationActionNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    // An empty builder keeps the ports fixed to those set in createNodeModel.
    return Optional.empty();
  }
}
