/*
 * Creates the orders node with one connection input and two outputs, the response table and the
 * passed-through connection. It also supplies the settings dialog, and offers no views and no
 * user-configurable ports.
 */
package com.bratavan.nodes.brevo.v3.operation.getorders;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetOrdersNodeFactory extends ConfigurableNodeFactory<GetOrdersNodeModel> {

  @Override
  public GetOrdersNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
    // Port order must match GetOrdersNodeModel.execute, which returns the table first and the
    // input connection object second.
    PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
    PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};

    return new GetOrdersNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<GetOrdersNodeModel> createNodeView(final int viewIndex, final GetOrdersNodeModel nodeModel) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
    return new GetOrdersNodeDialog();
  }

  @Override
  protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
    return Optional.empty();
  }
}
