/*
 * Creates the project-listing node with fixed ports: one config input, plus a table output and a
 * config output. It also supplies the options dialog and declares no views.
 */
package com.bratavan.nodes.sentry.v0.operation.listyourprojects;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class ListYourProjectsNodeFactory extends ConfigurableNodeFactory<ListYourProjectsNodeModel> {
  
  @Override
  public ListYourProjectsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
    final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
    // This order must match the array the model returns from execute and configure: the table
    // first, then the config object.
    final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
    return new ListYourProjectsNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<ListYourProjectsNodeModel> createNodeView(int viewIndex, ListYourProjectsNodeModel nodeModel) {
    // With zero views declared, no view index is valid, so any call to this method throws.
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
    return new ListYourProjectsNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    // An empty builder keeps the ports fixed, so users cannot add or remove them.
    return Optional.empty();
  }
  
}
