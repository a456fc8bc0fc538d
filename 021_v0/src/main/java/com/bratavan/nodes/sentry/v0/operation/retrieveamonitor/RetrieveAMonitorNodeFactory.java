/*
 * Registers the node with the framework. It builds the model with one configuration input port and
 * two outputs: a data table and the configuration passed through. It also supplies the options
 * dialog. No views are offered, and the port layout is fixed rather than user-configurable.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveamonitor;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RetrieveAMonitorNodeFactory extends ConfigurableNodeFactory<RetrieveAMonitorNodeModel> {

  @Override
  public RetrieveAMonitorNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
    // Port order matters: the model reads the configuration from in-port 0 and returns the table
    // first and the configuration second.
    var inPorts = new PortType[] {ConfigPortObject.TYPE};
    var outPorts =
        new PortType[] {
          BufferedDataTable.TYPE,
          ConfigPortObject.TYPE
        };

    return new RetrieveAMonitorNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<RetrieveAMonitorNodeModel> createNodeView(
      int viewIndex, RetrieveAMonitorNodeModel nodeModel) {
    // Not reached while getNrNodeViews returns 0.
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
    return new RetrieveAMonitorNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    return Optional.empty();
  }
}
