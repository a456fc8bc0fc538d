/*
 * Registers the run cleanup node with KNIME: it creates the model with one config-port input, a
 * response table output and a config-port output, supplies the dialog and offers no views. The
 * second output carries the incoming config object forward unchanged.
 */
package com.bratavan.nodes.runner.operation.cleanupruns;

import com.bratavan.nodes.runner.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class CleanupRunsNodeFactory extends ConfigurableNodeFactory<CleanupRunsNodeModel> {

  @Override
  public CleanupRunsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
    // The layout is fixed because createPortsConfigBuilder returns empty.
    final PortType[] inPorts = {ConfigPortObject.TYPE};
    final PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
    return new CleanupRunsNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<CleanupRunsNodeModel> createNodeView(
      int viewIndex, CleanupRunsNodeModel nodeModel) {
    // getNrNodeViews returns 0, so KNIME requests no view index that leads here.
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
    return new CleanupRunsNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    return Optional.empty();
  }
}
