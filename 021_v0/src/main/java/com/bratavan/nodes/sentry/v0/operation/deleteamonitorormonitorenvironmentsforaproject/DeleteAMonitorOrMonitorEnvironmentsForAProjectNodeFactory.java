/*
 * Declares the node's fixed shape. It has one ConfigPortObject input and two outputs, a data table
 * and a ConfigPortObject. It has no views, provides the options dialog, and offers no
 * user-configurable ports.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteamonitorormonitorenvironmentsforaproject;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class DeleteAMonitorOrMonitorEnvironmentsForAProjectNodeFactory
    extends ConfigurableNodeFactory<DeleteAMonitorOrMonitorEnvironmentsForAProjectNodeModel> {

  @Override
  public DeleteAMonitorOrMonitorEnvironmentsForAProjectNodeModel createNodeModel(
      NodeCreationConfiguration creationConfig) {
    PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
    // The second output carries the incoming config on to the next node, which is why the model
    // returns inObjects[0] as its second result.
    PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
    return new DeleteAMonitorOrMonitorEnvironmentsForAProjectNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<DeleteAMonitorOrMonitorEnvironmentsForAProjectNodeModel> createNodeView(
      int viewIndex, DeleteAMonitorOrMonitorEnvironmentsForAProjectNodeModel nodeModel) {
    // getNrNodeViews returns 0, so no valid view index exists to request.
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
    return new DeleteAMonitorOrMonitorEnvironmentsForAProjectNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    // Empty means the port layout in createNodeModel cannot be changed by the user.
    return Optional.empty();
  }
}
