/*
 * Creates the Retrieve Tag Details node: a model with one config port in and a table plus a config
 * port out, the options dialog, and no views. The port layout is fixed here rather than
 * user-configurable, since createPortsConfigBuilder returns an empty Optional.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievetagdetails;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RetrieveTagDetailsNodeFactory extends ConfigurableNodeFactory<RetrieveTagDetailsNodeModel> {
  
  @Override
  public RetrieveTagDetailsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
    PortType[] inPorts = {ConfigPortObject.TYPE};
    // The second output is where the model hands the incoming config object on unchanged, so
    // downstream nodes receive the same connection settings.
    PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
    return new RetrieveTagDetailsNodeModel(inPorts, outPorts);
  }
  
  @Override
  protected int getNrNodeViews() {
    return 0;
  }
  
  @Override
  public NodeView<RetrieveTagDetailsNodeModel> createNodeView(int viewIndex, RetrieveTagDetailsNodeModel nodeModel) {
    // getNrNodeViews returns 0, so there is no valid view index to build and any call fails.
    throw new UnsupportedOperationException();
  }
  
  @Override
  protected boolean hasDialog() {
    return true;
  }
  
  @Override
  protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
    return new RetrieveTagDetailsNodeDialog();
  }
  
  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    return Optional.empty();
  }
}
