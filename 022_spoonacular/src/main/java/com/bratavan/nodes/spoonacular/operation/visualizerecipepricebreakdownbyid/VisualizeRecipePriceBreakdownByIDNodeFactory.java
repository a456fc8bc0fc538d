/*
 * Wires the node together: the model gets one config input port and two outputs (a table and the
 * config passed through), the dialog comes from this package, and there are no views and no
 * configurable ports. The port arrays built here fix how many objects and specs the model's
 * execute and configure must return, and in what order.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipepricebreakdownbyid;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class VisualizeRecipePriceBreakdownByIDNodeFactory extends ConfigurableNodeFactory<VisualizeRecipePriceBreakdownByIDNodeModel> {
  @Override
  public VisualizeRecipePriceBreakdownByIDNodeModel createNodeModel(@SuppressWarnings("unused") NodeCreationConfiguration creationConfig) {
    // The model reads the server URL and interceptors from this input's spec. The output order,
    // table first and config second, must match the arrays the model returns.
    final PortType[] inPorts = { ConfigPortObject.TYPE };
    final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
    return new VisualizeRecipePriceBreakdownByIDNodeModel(inPorts, outPorts);
  }

  @Override
  protected int getNrNodeViews() {
    // With zero views, the framework is not expected to call createNodeView, which throws if it is
    // ever called.
    return 0;
  }

  @Override
  public NodeView<VisualizeRecipePriceBreakdownByIDNodeModel> createNodeView(@SuppressWarnings("unused") int viewIndex, @SuppressWarnings("unused") VisualizeRecipePriceBreakdownByIDNodeModel nodeModel) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean hasDialog() {
    return true;
  }

  @Override
  protected NodeDialogPane createNodeDialogPane(@SuppressWarnings("unused") NodeCreationConfiguration creationConfig) {
    return new VisualizeRecipePriceBreakdownByIDNodeDialog();
  }

  @Override
  protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    // An empty builder keeps the ports fixed at the arrays created in createNodeModel.
    return Optional.empty();
  }
}
