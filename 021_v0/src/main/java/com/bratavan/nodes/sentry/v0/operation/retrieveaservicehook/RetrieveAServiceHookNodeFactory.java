/*
 * Creates the node model with one configuration input port and two outputs: the response table,
 * followed by the passed-through configuration. It also supplies the options dialog. The node has
 * no views, and its port layout is fixed because no ports configuration builder is returned.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveaservicehook;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RetrieveAServiceHookNodeFactory extends ConfigurableNodeFactory<RetrieveAServiceHookNodeModel> {

  @Override
  public RetrieveAServiceHookNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
    @SuppressWarnings("unchecked")
    PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
    @SuppressWarnings("unchecked")
    PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
    return new RetrieveAServiceHookNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    return 0;
  }

  @Override
  public NodeView<RetrieveAServiceHookNodeModel> createNodeView(final int viewIndex,
      final RetrieveAServiceHookNodeModel nodeModel) {
    // With zero views declared there is no valid view index, so every request for a view is
    // refused.
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
    return new RetrieveAServiceHookNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    return Optional.empty();
  }

}
