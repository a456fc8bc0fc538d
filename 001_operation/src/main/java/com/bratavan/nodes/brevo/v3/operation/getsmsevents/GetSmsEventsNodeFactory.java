/*
 * Creates the node model with one ConfigPortObject input and two outputs, a BufferedDataTable
 * followed by a ConfigPortObject, and supplies GetSmsEventsNodeDialog as its dialog; it declares
 * no views and no configurable ports.
 */
package com.bratavan.nodes.brevo.v3.operation.getsmsevents;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetSmsEventsNodeFactory extends ConfigurableNodeFactory<GetSmsEventsNodeModel> {

  @Override
  public GetSmsEventsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {

    PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};

    // The table is output 0 and the configuration object is output 1.
    PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};

    return new GetSmsEventsNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<GetSmsEventsNodeModel> createNodeView(int viewIndex, GetSmsEventsNodeModel nodeModel) {
    // Throws for any index; because getNrNodeViews returns 0, no valid view index exists.
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
    return new GetSmsEventsNodeDialog();
  }

  @Override
  protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
    // An empty builder leaves the ports fixed to the arrays built in createNodeModel, which
    // ignores creationConfig.
    return Optional.empty();
  }

}
