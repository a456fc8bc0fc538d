/*
 * Supplies the framework with this node's model and options dialog, and fixes the ports to one
 * config-port input and two outputs: a data table followed by a config port. The node has no views
 * and no configurable port groups.
 */
package com.bratavan.nodes.sentry.v0.operation.addasymbolsourcetoaproject;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "AddASymbolSourceToAProject" Node.
 */
public class AddASymbolSourceToAProjectNodeFactory
  extends ConfigurableNodeFactory<AddASymbolSourceToAProjectNodeModel> {

  @Override
  public AddASymbolSourceToAProjectNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
      PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
      // Output order matters here: the model returns the response table first and the
      // passed-through input config second.
      PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
      return new AddASymbolSourceToAProjectNodeModel(inPorts, outPorts);
  }
    
  @Override
  protected int getNrNodeViews() {
      // With zero views there is no index to request, so createNodeView is not expected to run.
      return 0;
  }

  @Override
  public NodeView<AddASymbolSourceToAProjectNodeModel> createNodeView(final int viewIndex, final AddASymbolSourceToAProjectNodeModel nodeModel) {
      throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
      return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
      return new AddASymbolSourceToAProjectNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
      // An empty builder keeps the ports fixed to the arrays set in createNodeModel.
      return Optional.empty();
  }
}
