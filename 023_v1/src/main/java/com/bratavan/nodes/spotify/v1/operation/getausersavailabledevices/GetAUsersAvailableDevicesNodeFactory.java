/*
 * Declares the node's fixed ports and wires up its model and dialog: one config input, a table
 * output plus the forwarded config, no views, and no user-configurable port layout.
 */
package com.bratavan.nodes.spotify.v1.operation.getausersavailabledevices;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetAUsersAvailableDevicesNodeFactory extends ConfigurableNodeFactory<GetAUsersAvailableDevicesNodeModel> {

  @Override
  public GetAUsersAvailableDevicesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
    final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
    // The second output carries the input config on, matching execute in the model, which forwards
    // inObjects[0].
    final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
    return new GetAUsersAvailableDevicesNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    // With zero views declared, createNodeView is not expected to be called and just throws.
    return 0;
  }

  @Override
  public NodeView<GetAUsersAvailableDevicesNodeModel> createNodeView(final int viewIndex,
      final GetAUsersAvailableDevicesNodeModel nodeModel) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
    return new GetAUsersAvailableDevicesNodeDialog();
  }

  @Override
  protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
    // Empty, so the port lists set in createNodeModel cannot be changed by the user.
    return Optional.empty();
  }
}
